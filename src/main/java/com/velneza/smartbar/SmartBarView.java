/*
 * Builds a full-width bar docked to the bottom of the screen in its own system-alert overlay
 * window, with an icon beside a text label on a gradient backing. The constructor sizes the window
 * from the screen dimensions, builds the view tree and attaches itself invisible. After that,
 * callers use show, hide, resize, the two button switches and setHighlight. show and hide animate
 * the inner bar layout and track the shown flag. The root becomes invisible only when
 * BarAnimationListener reports that the hide animation has ended.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SmartBarView extends RelativeLayout {

	public WindowManager windowManager;
	public WindowManager.LayoutParams windowParams;

	private LinearLayout contentLayout;
	private RelativeLayout barLayout;
	private ImageView icon;
	private TextView label;
	private RelativeLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams iconParams;
	private LinearLayout.LayoutParams largeIconParams;
	private LinearLayout.LayoutParams labelParams;
	

	private boolean highlighted;
	
	/**
	 * MULTIPLY with opaque red keeps each icon pixel's red channel and zeroes green and blue, so
	 * the icon turns red but keeps its shading.
	 */
	private ColorFilter highlightFilter = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
	
	/**
	 * Multiplies dp by the display density and truncates toward zero; at density 1.5, 52 dp gives
	 * 78 px and 10 dp gives 15 px.
	 */
	public int dpToPx(float dp) { 
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private Drawable normalBackground;
	private Drawable highlightBackground;

	/**
	 * The bar spans the full width and the bottom 52 dp; a 480×800 screen at density 1.5 gives
	 * Rect(0, 722, 480, 800), 480 wide and 78 high.
	 */
	private Rect computeBounds(int screenWidth, int screenHeight) {
		return new Rect(0, screenHeight - dpToPx(52), screenWidth, screenHeight);
	}

	private AnimationSet showAnimation;
	private AnimationSet hideAnimation;
	/**
	 * Lets show and hide act only on a change of state; it flips when an animation starts, not
	 * when it ends.
	 */
	boolean shown = false;

	private Animation.AnimationListener animationListener = new BarAnimationListener(this);

	public SmartBarView(Context context, WindowManager windowManager, int screenWidth, int screenHeight) {
		super(context);

		// BOTTOM_TOP puts the first colour at the bottom edge and blends to the second at the top;
		// the highlight pair below is laid out the same way.
		normalBackground =
				new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
						new int[] { 
				0xFF000000,
				0xFF404040 
		});

		highlightBackground =
				new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
						new int[] { 
				0xFF400000,
				0xFF804040 
		});

		this.windowManager = windowManager;

		Rect barBounds = computeBounds(screenWidth, screenHeight);

		this.windowParams = new WindowManager.LayoutParams(
				barBounds.width(),
				barBounds.height(),
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y offsets from the screen's top-left corner, so the
		// window's corner lands on the bar bounds' corner.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = barBounds.left;
		windowParams.y = barBounds.top;

		windowParams.setTitle("VelneZa");


		showAnimation = new AnimationSet(true);
		hideAnimation = new AnimationSet(true);

		// Each child animation gets its own 300 ms duration, and both sets share one interpolator.
		AlphaAnimation appearAnimation = new AlphaAnimation(0, 1);
		appearAnimation.setDuration(300);
		showAnimation.addAnimation(appearAnimation);
		AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
		disappearAnimation.setDuration(300);
		hideAnimation.addAnimation(disappearAnimation);

		// Starts one full own height below its resting place and slides up to it, so the bar rises
		// from the bottom edge while fading in.
		Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setDuration(300);
		showAnimation.addAnimation(slideInAnimation);
		// Slides down by half its own height while fading out; the bar need not leave the window
		// because it is made invisible at the end.
		Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
		slideOutAnimation.setDuration(300);
		hideAnimation.addAnimation(slideOutAnimation);
		// Only the hide set has a listener, so the end of the show set triggers nothing, while the
		// end of the hide set calls hideAfterAnimation.
		hideAnimation.setAnimationListener(animationListener);

		contentLayout = new LinearLayout(context);
		barLayout  = new RelativeLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);

		// contentLayout sits centred in barLayout with 10 dp of padding on every side.
		contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

		// barLayout wraps the content's width but fills the window's height and is centred, so the
		// gradient covers only the middle of the bar around the icon and label, not the full
		// screen width.
		LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		barLayoutParams.addRule(CENTER_IN_PARENT);
		
		addView(barLayout, barLayoutParams);
		barLayout.addView(contentLayout, contentParams);

		icon = new ImageView(context);
		barLayout.setBackgroundDrawable(normalBackground);
		

		// The starting icon is decoded from an embedded image string; showDeleteButton and
		// showHideButton replace it later.
		Bitmap smallIcon = Base64Drawables.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIE1hY2ludG9zaCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDowNDlFMTczQzVCMTAxMUUxOTQxOUU0QkNBRjUxNzRCMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDowNDlFMTczRDVCMTAxMUUxOTQxOUU0QkNBRjUxNzRCMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjA0OUUxNzNBNUIxMDExRTE5NDE5RTRCQ0FGNTE3NEIxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjA0OUUxNzNCNUIxMDExRTE5NDE5RTRCQ0FGNTE3NEIxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+1Wg4JgAAAQ9JREFUeNrs200KwjAQhuFErR7CU6jXENfiAcUDeAPX6ik8hD8lTjCFbgzMWLPJO/DhImmYPigFmfoQgqu5Rq7yAgAAAAAAAAAAAAAAgEprYrxuJ1lKXsrrvOQguX5ZX0i2kmC4j4tkXwpgJdlI7opmfcopAzCXrNOZmnNn6bMYwDPd/MMA0Gb2tL0zNed2PRX7Cbhek0P/oWA519wDTwEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAqqF/mA7qBh6H3+z/3MQhA4z5jKbG0EyLjzJ64NnW2EZmmJMA5NWgZkrpl1uPa0dmHpPRfY16Z4SkAAAAAAAAAAAAAAAAANdZbgAEAKHEuwQyiUeoAAAAASUVORK5CYII=");
		icon.setImageBitmap(smallIcon);

		// The icon is a fixed 32 dp square whatever the bitmap's own size; ImageView's default
		// scaling fits the bitmap into it.
		iconParams = new LinearLayout.LayoutParams(dpToPx(32), dpToPx(32));
		largeIconParams = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
		contentLayout.addView(icon, iconParams);

		label = new TextView(context);
		label.setText("Hide");
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextColor(0xFFFFFFFF);
		// The label fills the row's height and centres its text vertically so it lines up with the
		// icon; the 12 dp right margin adds space after the text.
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		labelParams.rightMargin = dpToPx(12);
		contentLayout.addView(label, labelParams);

		// Starting invisible means attaching the window below shows nothing until show() is
		// called.
		setVisibility(INVISIBLE);

		// Each construction adds one overlay window; resize and later layout updates act on this
		// same attachment.
		windowManager.addView(this, windowParams);
	}

	/**
	 * Called from BarAnimationListener when the hide animation ends; hiding here rather than in
	 * hide() lets the slide-out stay visible while it plays.
	 */
	protected void hideAfterAnimation() {
		setVisibility(INVISIBLE);
	}

	/**
	 * Bounds come from computeBounds alone; an 800×480 screen at density 1.5 makes the window 800
	 * wide and 78 high at y 402.
	 */
	public void resize(boolean isPortrait, int screenWidth, int screenHeight) {
		Rect barBounds = computeBounds(screenWidth, screenHeight);
		windowParams.width = barBounds.width();
		windowParams.height = barBounds.height();
		windowParams.x = barBounds.left;
		windowParams.y = barBounds.top;
		windowManager.updateViewLayout(this, windowParams);
	}
	
	/**
	 * Each call decodes a fresh bitmap before swapping the icon; only the icon and the label text
	 * change, and the highlight state and colours stay as they are.
	 */
	public void showDeleteButton() {
		
		Bitmap smallIcon = Base64Drawables.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIE1hY2ludG9zaCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpCRjI4NzVBMDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpCRjk4MTlGMDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkJGMjg3NTlFNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkJGMjg3NTlGNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+p35UPQAAAbZJREFUeNrsmr9OwzAQxp3SjUg8BuJxmJDFRldG/qysFEbWdkMVE6/SDbVvgQRbafgsndWoUiXi+M5I+Sx9UpTBvvvdJbmzUzVN44Y8KgIgAAIgAAIgAAIgAAIgAAIgAALoPo6hB+gDmhvbfgWdyfrfybMEAImqoSm0hpaQ7zFXV3lZcy021Klz9cmAKXQOfULjwBJ6hl6VI38J3YTshTbQCfQO3aVMNuphyAr6Euc3ci8Y5hWd97KGkzXHYsOq1DvAt8j/KGfCfuSPWpm4KPkVUDHMCnSuz6BmJqgCzlkHaBiq/ojlLoRyGmzxaKlUgjkMN3u5apXCfRwwibxFL5DiiOVn1aQZ6uKQaeQtu8G/OGYeeet2+JCDj3Lv3jryJfYD9jMh9CHbVk+yNW6qimyIxExoxOHYjMXryiryJXeELqBbcTYuHq+foDdLY0Zu4IOPAF+C/AyyEGIpzGaI7TA3RLgl9k8ib54J3BbnwQiPxpIBTKBr48LlEPAXaGbdDp9Ctdud0jqJvGb9vpA1nNudStdiS9rgDxID/0WGP0kRAAEQAAEQAAEQAAEQAAEQAAEMcfwKMAASEA2iNFRXmAAAAABJRU5ErkJggg==");
		icon.setImageBitmap(smallIcon);
		label.setText("Delete");
	}
	
	/**
	 * Brings back the label text the constructor set, with a freshly decoded icon.
	 */
	public void showHideButton() {

		Bitmap smallIcon = Base64Drawables.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIE1hY2ludG9zaCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpCRjI4NzVBMDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpCRjk4MTlGMDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkJGMjg3NTlFNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkJGMjg3NTlGNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+p35UPQAAAbZJREFUeNrsmr9OwzAQxp3SjUg8BuJxmJDFRldG/qysFEbWdkMVE6/SDbVvgQRbafgsndWoUiXi+M5I+Sx9UpTBvvvdJbmzUzVN44Y8KgIgAAIgAAIgAAIgAAIgAAIgAALoPo6hB+gDmhvbfgWdyfrfybMEAImqoSm0hpaQ7zFXV3lZcy021Klz9cmAKXQOfULjwBJ6hl6VI38J3YTshTbQCfQO3aVMNuphyAr6Euc3ci8Y5hWd97KGkzXHYsOq1DvAt8j/KGfCfuSPWpm4KPkVUDHMCnSuz6BmJqgCzlkHaBiq/ojlLoRyGmzxaKlUgjkMN3u5apXCfRwwibxFL5DiiOVn1aQZ6uKQaeQtu8G/OGYeeet2+JCDj3Lv3jryJfYD9jMh9CHbVk+yNW6qimyIxExoxOHYjMXryiryJXeELqBbcTYuHq+foDdLY0Zu4IOPAF+C/AyyEGIpzGaI7TA3RLgl9k8ib54J3BbnwQiPxpIBTKBr48LlEPAXaGbdDp9Ctdud0jqJvGb9vpA1nNudStdiS9rgDxID/0WGP0kRAAEQAAEQAAEQAAEQAAEQAAEMcfwKMAASEA2iNFRXmAAAAABJRU5ErkJggg==");
		icon.setImageBitmap(smallIcon);
		label.setText("Hide");
	}

	public void show() {
		// Visibility comes first because a finished hide leaves the root INVISIBLE, and an
		// animation on a child of an invisible view would not be seen.
		if(!shown) {
			setVisibility(VISIBLE);
			barLayout.startAnimation(showAnimation);
			shown = true;
		}
	}

	public void hide() {
		if(shown) {
			// shown clears as soon as the slide-out starts, so a repeat hide() during it does
			// nothing and show() can start again right away.
			barLayout.startAnimation(hideAnimation);
			shown = false;
		}
	}

	public void setHighlight(boolean highlightState) {
		// Changes apply only when the state flips, which also limits the vibration to one per
		// entry into the highlighted state.
		if(highlighted!=highlightState) {
			barLayout.setBackgroundDrawable(highlightState? highlightBackground : normalBackground);
			// Passing null removes the icon tint.
			icon.setColorFilter(highlightState? highlightFilter : null);
			label.setTextColor(highlightState?0xFFFF0000 : 0xFFFFFFFF);
			requestLayout();
			highlighted = highlightState;
			// highlighted already holds the new state here, so the 50 ms vibration fires only when
			// turning the highlight on. It uses the vibrator system service, which needs the
			// VIBRATE permission.
			if(highlighted)
				((Vibrator) getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE)).vibrate(50);
		}
	}

}
