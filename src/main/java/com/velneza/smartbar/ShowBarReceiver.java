/*
 * On a broadcast, shows the bar, marks it not hidden, reports a share-notification event, clears
 * the permission-hidden preference and then simulates a tap on the bar. The click comes last, so
 * it acts on a bar that is already visible and marked shown.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class ShowBarReceiver extends BroadcastReceiver {
    final VelneZaService service;

    ShowBarReceiver(VelneZaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.smartbar.show();
        service.setBarHidden(false);
        AnalyticsTracker.trackShareNotification(context);
        // Clearing the flag undoes PermissionHiddenReceiver, and commit() writes it before the bar
        // is clicked.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("com.velneza.smartbarpermhidden", false);
        editor.commit();
        // performClick() runs the bar's own click listener as if the user had tapped it.
        service.smartbar.performClick();
    }
}
