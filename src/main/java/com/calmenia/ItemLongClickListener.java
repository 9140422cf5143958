package com.calmenia;

import android.view.View;

/**
 * A long press on a grid item starts edit mode, where items can be moved.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    private final InAppService service;

    public ItemLongClickListener(InAppService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!service.contextMenuEnabled) return false;
        if (!service.editMode) service.enterEditMode();
        return true;
    }
}
