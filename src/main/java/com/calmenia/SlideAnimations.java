/*
 * Builds the page-change slides, each a 300 ms translation. A page enters from one side and the
 * outgoing page leaves toward the other: inFromTop pairs with outToBottom, inFromLeft with
 * outToRight, and so on.
 */
package com.calmenia;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides the page flippers change pages with: each moves a page by its own size in 300 ms.
 */
public final class SlideAnimations {
    /**
     * The values are fractions of the view's own size, so -1 starts one full width or height
     * before the resting place and 1 one after it.
     */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }

    public Animation inFromTop() {
        // Starts one page height above and ends at rest.
        return slide(0, 0, -1, 0);
    }

    public Animation outToBottom() {
        return slide(0, 0, 0, 1);
    }

    public Animation inFromBottom() {
        return slide(0, 0, 1, 0);
    }

    public Animation outToTop() {
        return slide(0, 0, 0, -1);
    }

    public Animation inFromLeft() {
        return slide(-1, 0, 0, 0);
    }

    public Animation outToRight() {
        return slide(0, 1, 0, 0);
    }

    public Animation inFromRight() {
        return slide(1, 0, 0, 0);
    }

    public Animation outToLeft() {
        return slide(0, -1, 0, 0);
    }
}
