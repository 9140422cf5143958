/*
 * Finishes a bubble's hide animation: when it ends, the red tint is cleared, the view is made
 * invisible, and its overlay window is updated with the bubble's current window params.
 */
package com.velneza.smartbar;

import android.view.View;
import android.view.animation.Animation;

class BubbleAnimationListener implements Animation.AnimationListener {
	final BubbleView bubble;

	BubbleAnimationListener(BubbleView bubble) {
		this.bubble = bubble;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		bubble.applyHighlight(false);
		bubble.setVisibility(View.INVISIBLE);
		bubble.windowManager.updateViewLayout(bubble, bubble.windowParams);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
