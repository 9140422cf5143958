/*
 * Closes the bar when its close button is clicked, first storing "closebutton" as the activity's
 * close reason so the reason is already set while closeBar() runs.
 */
package com.velneza.smartbar;

import android.view.View;

class AppWallCloseClickListener implements android.view.View.OnClickListener {
    final VelneZaActivity activity;

    AppWallCloseClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeReason = "closebutton";
        activity.closeBar();
    }
}
