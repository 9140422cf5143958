package com.calmenia;

import android.view.View;

/**
 * A tap on the small M window shows or hides the floating menu's buttons.
 */
public final class SmallIconClickListener implements View.OnClickListener {
    private final InAppService service;

    public SmallIconClickListener(InAppService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.setMenuShown(!service.menuShown);
    }
}
