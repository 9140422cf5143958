/*
 * On a broadcast, records in shared preferences that the bar was hidden for permission reasons,
 * then marks the service's bar hidden, hides its popup and animates the bar away. ShowBarReceiver
 * clears the same flag.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class PermissionHiddenReceiver extends BroadcastReceiver {
    final VelneZaService service;

    PermissionHiddenReceiver(VelneZaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("com.velneza.smartbarpermhidden", true);
        // commit() writes synchronously, so the flag is stored before the bar is hidden; the
        // multi-process mode lets other processes read the new value.
        editor.commit();
        service.setBarHidden(true);
        service.popup.hide();
        service.smartbar.hideWithAnimation();
    }
}
