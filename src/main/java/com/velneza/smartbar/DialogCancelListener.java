/*
 * Reports "c" for the uninstall dialog when it is dismissed by back or by touching outside, which
 * is the same code the neutral button sends.
 */
package com.velneza.smartbar;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final VelneZaActivity activity;

    DialogCancelListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        AnalyticsTracker.trackUninstallOption(activity, "c");
    }
}
