/*
 * Routes taps on the activity's settings menu by the exact label text of the tapped entry to the
 * matching screen or action on VelneZaActivity.
 */
package com.velneza.smartbar;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final VelneZaActivity activity;

    MenuItemClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // The menu adapter must hold Strings, and matching is by exact, case-sensitive text, so a
        // label that matches no branch does nothing.
        String text = (String) activity.menuList.getAdapter().getItem(position);
        
        // Handle menu actions
        if (text.contentEquals("Search")) {
            // Open events for search, utilities and the app wall are reported with location
            // "settings", so they go under "sbset".
            AnalyticsTracker.trackSearchOpen(activity, "settings");
            activity.showSearch("Settings");
        }
        else if (text.contentEquals("Utilities")) {
            AnalyticsTracker.trackUtilitiesOpen(activity, "settings");
            activity.showUtilities("Settings");
        }
        else if (text.contentEquals("Free Apps")) {
            AnalyticsTracker.trackAppWallOpen(activity, "settings");
            activity.showAppWall("Settings");
        }
        else if (text.contentEquals("Contact us")) {
            // The feedback listener is given a null callback, and the activity is then finished,
            // so the menu is closed behind the feedback screen.
            new FeedbackClickListener(null, "settings").onClick(view);
            activity.finish();
        }
        else if (text.contentEquals("Hide smartbar")) {
            activity.hideSmartbar();
        }
        else if (text.contentEquals("Uninstall")) {
            activity.showUninstallDialog();
        }
        else if (text.contentEquals("Help")) {
            activity.showHelp("Settings");
        }
        else if (text.contentEquals("Exit")) {
            // menuCloseCode is set before finish() so the close report gives "menuexit" as the
            // reason.
            activity.menuCloseCode = "menuexit";
            activity.finish();
        }
    }
    
}
