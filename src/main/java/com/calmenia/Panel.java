package com.calmenia;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The panel over the pages that holds the content flipper; toggle opens or closes it.
 */
public final class Panel extends FrameLayout {
    private final InAppService service;

    public Panel(InAppService service) {
        super(service);
        this.service = service;
        setVisibility(View.GONE);
    }

    public void toggle() {
        service.panelShown = !service.panelShown;
        setVisibility(service.panelShown ? View.VISIBLE : View.GONE);
    }
}
