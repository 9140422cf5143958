/*
 * Closes the smartbar activity when a broadcast arrives, after tagging every close reason the
 * activity keeps with "broadcastclose" so that whichever close report it sends carries that
 * reason.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseBroadcastReceiver extends BroadcastReceiver {

    final VelneZaActivity activity;

    CloseBroadcastReceiver(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // All four codes are set before finish() so the activity's shutdown handling reads the
        // broadcast reason, not an earlier or default value.
        activity.menuCloseCode = "broadcastclose";
        activity.overlayCloseCode = "broadcastclose";
        activity.activityCloseCode = "broadcastclose";
        activity.closeCode = "broadcastclose";
        activity.finish();
    }
}
