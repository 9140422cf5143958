package com.calmenia;

import android.view.View;

/**
 * A long press on the small M window starts edit mode.
 */
public final class SmallIconLongClickListener implements View.OnLongClickListener {
    private final InAppService service;

    public SmallIconLongClickListener(InAppService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!service.editMode) service.enterEditMode();
        return true;
    }
}
