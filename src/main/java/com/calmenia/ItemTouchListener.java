/*
 * Drags an overlay window with the finger while the service is in edit mode. The down event
 * records where the finger and the window start, and each move places the window at its start plus
 * the finger's offset since then. SmallIconTouchListener reuses this by overriding params() to
 * move the small M window instead of a grid item.
 */
package com.calmenia;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * In edit mode, moves a grid item's window with the finger.
 */
public class ItemTouchListener implements View.OnTouchListener {
    final InAppService service;
    private final int position;
    /**
     * Finger position in screen coordinates and window position at the down event; each move is
     * measured from these, not from the previous move.
     */
    private float startRawX, startRawY;
    private int startX, startY;

    public ItemTouchListener(InAppService service, int position, boolean isWidget) {
        this.service = service;
        this.position = position;
    }

    /** The window parameters of the item moved; null when the cell is empty. */
    WindowManager.LayoutParams params() {
        MenuButtonView item = (MenuButtonView) service.buttonViews.get(position);
        return item == null ? null : item.layoutParams;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = params();
        // Outside edit mode, or for an empty cell, the event is left to the view.
        if (!service.editMode || params == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startX = params.x;
                startY = params.y;
                // Returning false here lets the view still see the press, so taps and long presses
                // keep working.
                return false;
            case MotionEvent.ACTION_MOVE:
                // For example, a window starting at x 100 with the finger moving from rawX 300 to
                // 340 goes to x 140.
                params.x = startX + (int) (event.getRawX() - startRawX);
                params.y = startY + (int) (event.getRawY() - startRawY);
                service.windowManager.updateViewLayout(view, params);
                return true;
            default:
                return false;
        }
    }
}
