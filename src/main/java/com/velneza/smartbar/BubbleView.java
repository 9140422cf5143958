/*
 * Shows an image in a small square overlay window anchored top-left, and fades it in or out. The
 * constructor flag withShowAnimation sets the whole behaviour: a scale from the centre, a 600 ms
 * show instead of 300 ms, a window 74% of the given size, the starting visible state, and a red
 * tint before hiding. The visible flag keeps show and hideWithAnimation from restarting.
 * BubbleAnimationListener runs the last hide steps.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BubbleView extends LinearLayout {

	public WindowManager windowManager;
	public WindowManager.LayoutParams windowParams;
	
	private boolean highlighted;
	private ColorFilter highlightFilter = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
	
	ImageView image;
	
	private boolean visible;
	private AnimationSet hideAnimation = new AnimationSet(true);
	private AnimationSet showAnimation = new AnimationSet(true);
	private Animation.AnimationListener animationListener;
	
	public boolean highlightOnHide;
	
	public BubbleView(Context context, int size, boolean withShowAnimation) {
		super(context);
		animationListener = new BubbleAnimationListener(this);
		setOrientation(LinearLayout.HORIZONTAL);
		image = new ImageView(context);
		addView(image, new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		Animation appearAnimation = new AlphaAnimation(0, 1);
		showAnimation.addAnimation(appearAnimation);
		Animation disappearAnimation = new AlphaAnimation(1,0);
		hideAnimation.addAnimation(disappearAnimation);
		
		if(withShowAnimation) {
			Animation scaleInAnimation;
			scaleInAnimation = new ScaleAnimation(0f,1,0f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			showAnimation.addAnimation(scaleInAnimation);
			Animation scaleOutAnimation;
			scaleOutAnimation = new ScaleAnimation(1,0f,1,0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			hideAnimation.addAnimation(scaleOutAnimation);
		}
		
		// With the flag set, the bubble counts as already shown, so its first effective call is
		// hideWithAnimation; without it, the first show() plays the fade-in.
		visible = withShowAnimation;
		
		showAnimation.setDuration(withShowAnimation ? 600 : 300);
		hideAnimation.setDuration(300);
		
		hideAnimation.setAnimationListener(animationListener);
		
		// Integer arithmetic truncates: size 100 gives 74, size 50 gives 37 and size 135 gives 99.
		int adjustedSize = withShowAnimation ? (size*74/100) : size;
		
		windowParams = new WindowManager.LayoutParams(
				adjustedSize,
				adjustedSize,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		
		windowParams.setTitle("VelneZa");
		
		highlightOnHide = withShowAnimation;
	}

	public void hideWithAnimation() {
		if(visible) {
			applyHighlight(highlightOnHide);
			
			// The animation runs on the child image. visible drops at once, so a repeat call
			// during the fade is ignored.
			image.startAnimation(hideAnimation);
			visible = false;
		}
	}

	@SuppressWarnings("deprecation")
	void applyHighlight(boolean highlighted) {
		// Filters change only when the state flips. SRC_IN keeps each pixel's alpha but makes its
		// colour opaque red, giving a red silhouette; null removes it.
		if(highlighted!=this.highlighted) {
			if(image.getBackground()!=null)
				image.getBackground().setColorFilter(highlighted? highlightFilter : null);
			if(image.getDrawable()!=null)
				image.getDrawable().setColorFilter(highlighted? highlightFilter : null);
			this.highlighted = highlighted;
		}
	}

	public void show() {
		if(!visible) {
			// A finished hide leaves the view INVISIBLE, so it must be made visible again before
			// the fade-in can be seen.
			setVisibility(VISIBLE);
			image.startAnimation(showAnimation);
			visible = true;
		}
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
	
}
