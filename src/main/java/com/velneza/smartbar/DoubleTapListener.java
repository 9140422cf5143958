/*
 * Forwards every second click to the service's toggle listener and resets the count; no time limit
 * applies, so two clicks far apart still count.
 */
package com.velneza.smartbar;

import android.view.View;

class DoubleTapListener implements View.OnClickListener {
    final VelneZaService service;
    int clicks;

    DoubleTapListener(VelneZaService svc) {
        this.service = svc;
        this.clicks = 0;
    }

    @Override
    public void onClick(View v) {
        clicks++;
        if (clicks == 2) {
            service.toggleListener.onClick(v);
            clicks = 0;
        }
    }
}
