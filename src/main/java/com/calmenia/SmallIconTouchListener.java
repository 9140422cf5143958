package com.calmenia;

import android.view.WindowManager;

/**
 * In edit mode, moves the small M window with the finger.
 */
public final class SmallIconTouchListener extends ItemTouchListener {

    public SmallIconTouchListener(InAppService service) {
        super(service, -1, false);
    }

    @Override
    WindowManager.LayoutParams params() {
        return service.smallIconParams;
    }
}
