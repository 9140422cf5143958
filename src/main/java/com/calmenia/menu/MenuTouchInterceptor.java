package com.calmenia.menu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches outside the popup from reaching the window behind it.
 */
final class MenuTouchInterceptor implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }
}
