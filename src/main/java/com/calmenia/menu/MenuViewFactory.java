package com.calmenia.menu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Makes the image views of grid items and the overlay window parameters that place them.
 */
public final class MenuViewFactory {
    private final Context context;

    public MenuViewFactory(Context context) {
        this.context = context;
    }

    public ImageView createImageView() {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /**
     * A window of width by height at (x, y) from the top left; a negative width takes the height,
     * for square items.
     */
    public WindowManager.LayoutParams createParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width < 0 ? height : width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }
}
