package com.velneza.smartbar;

import android.view.View;

/**
 * A callback that SmartbarDragListener invokes with the dragged bubble when it is released over
 * the center zone.
 */
public interface DropListener {
    public void onDrop(View view);
}
