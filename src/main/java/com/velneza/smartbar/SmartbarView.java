/*
 * Window overlay container whose visible flag makes show and hide do nothing when the state
 * already matches. windowManager and layoutParams must be assigned before updateLayout.
 */
package com.velneza.smartbar;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class SmartbarView extends RelativeLayout {

	boolean visible;
	public WindowManager windowManager;
	public WindowManager.LayoutParams layoutParams;


	private Rect boundsFor(int width, int height) {
        return new Rect(0,
                        0,
                        width,
                        height);
	}

	public void show() {
		if (!visible) {
		setVisibility(View.VISIBLE);
		visible = true;
		}
	}

    /**
     * Places the window at the origin with the given size, e.g. 300x100 gives x=0, y=0, width 300,
     * height 100.
     */
    public void updateLayout(boolean force, int width, int height) {
        Rect bounds = boundsFor(width, height);

        layoutParams.width = bounds.width();
        layoutParams.height = bounds.height();
        layoutParams.x = bounds.left;
        layoutParams.y = bounds.top;
        windowManager.updateViewLayout(this, layoutParams);
    }

	public void hide() {
		if (visible) {
			setVisibility(View.INVISIBLE);
			visible = false;
		}
	}

    protected SmartbarView() {
        super(null);
    }
}
