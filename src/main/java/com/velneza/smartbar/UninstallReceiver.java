/*
 * On any broadcast, commits the uninstalled flag to shared preferences first, then cleans up the
 * service, removes its foreground notification and stops it.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class UninstallReceiver extends BroadcastReceiver {
    final VelneZaService service;

    UninstallReceiver(VelneZaService svc) {
        this.service = svc;
    }

    @Override
    public void onReceive(Context ctx, Intent data) {
        SharedPreferences prefs = ctx.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("com.velneza.smartbaruninstalled", true);
        ed.commit();
        service.cleanup();
        service.stopForeground(true);
        service.stopSelf();
    }
}
