package com.velneza.smartbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that fills its bounds with a single-color rounded rectangle, using the same radius
 * for both corner axes.
 */
public class RoundRectDrawable extends Drawable {       
    private Paint paint = new Paint();
    private int cornerRadius;
    
    public RoundRectDrawable(int color, int cornerRadius) {
        // This Paint replaces the one from the field initializer, and its color sets the fill.
        paint = new Paint();
        paint.setColor(color);
        
        this.cornerRadius = cornerRadius;
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The bounds come from whoever lays out the drawable, so the shape always matches the
        // current bounds.
        RectF rect = new RectF(getBounds());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no claim about transparency, so the framework assumes nothing about pixels
        // behind it.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // Changing the paint alpha affects only later draw calls; this method does not request a
        // redraw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
 }
