/*
 * Copies the battery level from each received broadcast into the activity and, once the activity's
 * battery toggle exists, passes the level on to it.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryLevelReceiver extends BroadcastReceiver {
    final VelneZaActivity activity;

    BatteryLevelReceiver(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the "level" extra yields 0.
        activity.batteryLevel = intent.getIntExtra("level", 0);
        // The toggle may not exist yet; the level is stored in the activity either way.
        if (activity.batteryStatus != null)
            activity.batteryStatus.updateLevel(activity.batteryLevel);
    }
}
