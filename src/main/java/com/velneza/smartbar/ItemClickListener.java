/*
 * Opens the URL of a tapped list entry in whatever app handles ACTION_VIEW, reading the entry from
 * the activity's appListAdapter.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

// Handles clicks on list entries; launches the browser to open the AppItem's URL
class ItemClickListener implements AdapterView.OnItemClickListener {

    final VelneZaActivity activity;

    ItemClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView aView, View view, int pos, long id) {
        // The position indexes appListAdapter directly, so each item there must be an AppItem, or
        // the cast throws. A null or malformed url fails in Uri.parse or startActivity.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(((AppItem) activity.appListAdapter.getItem(pos)).url));
        // NEW_TASK starts the viewer as a separate task instead of stacking it on this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
