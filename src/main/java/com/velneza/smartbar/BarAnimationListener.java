/*
 * Relays the end of SmartBarView's hide animation back to the bar, which then makes itself
 * invisible; start and repeat events are ignored.
 */
package com.velneza.smartbar;

import android.view.animation.Animation;

class BarAnimationListener implements Animation.AnimationListener {
	final SmartBarView bar;

	BarAnimationListener(SmartBarView bar) {
		this.bar = bar;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		bar.hideAfterAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
