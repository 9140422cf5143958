package com.calmenia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page of a horizontal flipper, the current one filled. It is told the
 * index and page count before each flip.
 */
public final class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int current;
    int count;

    public PageIndicator(Context context) {
        super(context);
    }

    public void onNext(int index, int pageCount) {
        show(pageCount == 0 ? 0 : (index + 1) % pageCount, pageCount);
    }

    public void onPrevious(int index, int pageCount) {
        show(pageCount == 0 ? 0 : (index - 1 + pageCount) % pageCount, pageCount);
    }

    private void show(int index, int pageCount) {
        current = index;
        count = pageCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float left = (getWidth() - step * count) / 2 + step / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
