/*
 * Finishes the overlay activity of a SlideOutClickListener once its slide-out animation ends;
 * start and repeat events are ignored.
 */
package com.velneza.smartbar;

import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final SlideOutClickListener owner;

    SlideOutAnimationListener(SlideOutClickListener owner) {
        this.owner = owner;
    }

    public void onAnimationEnd(Animation animation) {
        // The activity is hidden first so the window disappears at once, instead of reappearing in
        // place between the end of the animation and finish().
        owner.activity.setVisible(false);
        owner.activity.finish();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
