/*
 * On a drop, broadcasts the "com.velneza.hidesmartbar" action with source "smartbar" through the
 * service; the receivers of that action do the hiding.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.view.View;

class HideSmartbarListener implements DropListener {
    final VelneZaService service;

    HideSmartbarListener(VelneZaService svc) {
        this.service = svc;
    }

    @Override
    public void onDrop(View v) {
        Intent intent = new Intent("com.velneza.hidesmartbar");
        intent.putExtra("source", "smartbar");
        service.sendBroadcast(intent);
    }
}
