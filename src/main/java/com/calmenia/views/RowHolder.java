/*
 * Builds one status row in code as a horizontal LinearLayout: the photo inside its own frame on
 * the left, a vertical column with the title over the subtitle in the middle, and the star image
 * on the right. The child views are public final fields, so a caller fills the row through them
 * instead of looking views up.
 */
package com.calmenia.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A status row: the photo in its frame, the title and subtitle, and the star.
 */
public final class RowHolder extends LinearLayout {
    public final FrameLayout iconFrame;
    public final ImageView photo;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView star;

    public RowHolder(Context context) {
        super(context);
        iconFrame = new FrameLayout(context);
        photo = new ImageView(context);
        // Sizes here and for the star are raw pixels, not scaled by screen density.
        iconFrame.addView(photo, new FrameLayout.LayoutParams(96, 96));
        addView(iconFrame);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        subtitle = new TextView(context);
        texts.addView(title);
        texts.addView(subtitle);
        // A width of 0 with weight 1 lets the text column take all the width the frame and the
        // star leave over.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        star = new ImageView(context);
        addView(star, new LayoutParams(48, 48));
    }
}
