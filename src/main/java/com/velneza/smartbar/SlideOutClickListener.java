/*
 * Slides the activity's overlay down and then closes it, recording whether the close button or the
 * transparent area started the close.
 */
package com.velneza.smartbar;

import android.view.View;
import android.view.animation.TranslateAnimation;

class SlideOutClickListener implements View.OnClickListener {

    final VelneZaActivity activity;

    SlideOutClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // All values are relative to the overlay's own size: it moves from its position to half
        // its height lower over 300 ms.
        TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        outAnim.setDuration(300);
        activity.overlayView.startAnimation(outAnim);
        
        // The reason is picked by view identity; a click from any other view leaves
        // overlayCloseCode as it was.
        if (view == activity.closeButton) {
            activity.overlayCloseCode = "closebutton";
        }
        else if (view == activity.overlayView) {
            activity.overlayCloseCode = "clickontransparent";
        }
        // The listener finishes the activity when the animation ends, so the close happens only
        // after the slide completes.
        outAnim.setAnimationListener(new SlideOutAnimationListener(this));
    }
}
