/*
 * Draws a battery outline, a fill in proportion to the drawable's level and a percentage label,
 * all scaled to the bounds. When the level changes, onLevelChange redraws both the drawable and
 * the owning toggle, so calling setLevel with a percentage is all it takes to update it.
 */
package com.velneza.smartbar.toggle;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A battery whose fill and label show the drawable's level, read as a percentage.
 */
public class BatteryDrawable extends Drawable {

	private final BatteryStatusToggle button;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BatteryDrawable(BatteryStatusToggle button) {
		this.button = button;
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		button.invalidate();
		// Returning true reports that the drawable's look changed.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Drawable levels range up to 10000, so the value is clamped to 0..100 before it is used
		// as a percentage.
		int level = Math.max(0, Math.min(100, getLevel()));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, b.width() / 20));
		paint.setColor(0xFFFFFFFF);
		// The outline is inset by an eighth of the width on each side and a quarter of the height
		// at the top and bottom.
		canvas.drawRect(b.left + b.width() / 8, b.top + b.height() / 4, b.right - b.width() / 8, b.bottom - b.height() / 4, paint);
		paint.setStyle(Paint.Style.FILL);
		// The fill is green above 20 percent and red at 20 and below.
		paint.setColor(level > 20 ? 0xFF3CB043 : 0xFFD32F2F);
		// The fill covers three quarters of the width scaled by the level; for example with width
		// 64 and level 50 it runs from left+8 to left+8+48*50/100 = left+32.
		int fillRight = b.left + b.width() / 8 + (b.width() * 3 / 4) * level / 100;
		canvas.drawRect(b.left + b.width() / 8, b.top + b.height() / 4, fillRight, b.bottom - b.height() / 4, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(b.height() / 4f);
		// The label's baseline sits a sixteenth of the height above the bottom edge, centred
		// horizontally.
		canvas.drawText(level + "%", b.exactCenterX(), b.bottom - b.height() / 16f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return 64;
	}

	@Override
	public int getIntrinsicHeight() {
		return 64;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
