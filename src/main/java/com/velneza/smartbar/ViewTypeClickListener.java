/*
 * On click, runs the optional toggle callback, reports the open event for the matching screen with
 * location "smartbar", and then starts VelneZaActivity with the view type in the "VelneZaViewType"
 * extra.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.view.View;

/**
 * Opens VelneZaActivity in the mode named by viewType and records which screen was opened from
 * the smartbar.
 */
public class ViewTypeClickListener implements View.OnClickListener {
    String viewType = null;
    SmartbarToggle callback = null;
    
    public ViewTypeClickListener(String viewType, SmartbarToggle callback) {
        this.viewType = viewType;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View v) {
        // The callback runs before the activity is started, the reverse of the order used in
        // ActionClickListener.
        if (callback != null) {
            callback.onClick(v);
        }
        
        Intent intent = new Intent(v.getContext(), VelneZaActivity.class);
        intent.putExtra("VelneZaViewType", viewType);
        // These are the same flags ActionClickListener uses: a new task is needed because the
        // context may not be an Activity, and the screen is kept out of history without a
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        // contentEquals throws if viewType is null. A type not listed here still opens the
        // activity but reports no open event.
        if (viewType.contentEquals("AppWall")) {
            AnalyticsTracker.trackAppWallOpen(v.getContext(), "smartbar");
        }
        else if (viewType.contentEquals("Search")) {
            AnalyticsTracker.trackSearchOpen(v.getContext(), "smartbar");
        }
        else if (viewType.contentEquals("Utilities")) {
            AnalyticsTracker.trackUtilitiesOpen(v.getContext(), "smartbar");
        }
        else if (viewType.contentEquals("Settings")) {
            AnalyticsTracker.trackSettingsOpen(v.getContext(), "smartbar");
        }
        v.getContext().startActivity(intent);
    }

}
