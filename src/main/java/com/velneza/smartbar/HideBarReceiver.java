/*
 * On a broadcast, marks the service's bar hidden, hides its popup, animates the bar away and
 * reports a help-open event with the intent's "source" extra.
 */
package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HideBarReceiver extends BroadcastReceiver {
    final VelneZaService service;

    HideBarReceiver(VelneZaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.setBarHidden(true);
        service.popup.hide();
        service.smartbar.hideWithAnimation();
        // The intent must carry extras; a missing "source" key is passed on as null.
        AnalyticsTracker.trackHelpOpen(context, intent.getExtras().getString("source"));
    }
}
