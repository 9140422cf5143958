package com.calmenia;

import android.view.MotionEvent;
import android.view.View;

/**
 * In edit mode, moves the small M window with the finger.
 */
public final class SmallIconTouchListener implements View.OnTouchListener {
    private final InAppService service;
    private float startRawX, startRawY;
    private int startX, startY;

    public SmallIconTouchListener(InAppService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!service.editMode) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startX = service.smallIconParams.x;
                startY = service.smallIconParams.y;
                return false;
            case MotionEvent.ACTION_MOVE:
                service.smallIconParams.x = startX + (int) (event.getRawX() - startRawX);
                service.smallIconParams.y = startY + (int) (event.getRawY() - startRawY);
                service.windowManager.updateViewLayout(view, service.smallIconParams);
                return true;
            default:
                return false;
        }
    }
}
