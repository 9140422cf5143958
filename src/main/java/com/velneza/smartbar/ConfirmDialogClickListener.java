/*
 * Handles the three buttons of the uninstall confirmation dialog: it reports the choice to
 * analytics and then tells the activity the outcome.
 */
package com.velneza.smartbar;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final VelneZaActivity activity;

    ConfirmDialogClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Analytics is sent before the activity callback in each branch. Neutral only records "c"
        // and calls nothing, and any other value of which is ignored.
        switch (which) { 
        case DialogInterface.BUTTON_POSITIVE:
            AnalyticsTracker.trackUninstallOption(activity, "y");
            // onUninstallConfirmed and onUninstallDeclined are the activity's hooks for the two
            // definite answers.
            activity.onUninstallConfirmed();
            break;
            
        case DialogInterface.BUTTON_NEGATIVE:            
            AnalyticsTracker.trackUninstallOption(activity, "n");
            activity.onUninstallDeclined();            
            break;
            
        case DialogInterface.BUTTON_NEUTRAL:
            AnalyticsTracker.trackUninstallOption(activity, "c");
            break;
            
        }
    }
}
