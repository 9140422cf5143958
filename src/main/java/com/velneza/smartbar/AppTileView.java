/*
 * Builds, entirely in code, a fixed-height list row showing an app icon, a title and description
 * column, and a label styled as a button. The constructor must create the child views before the
 * backgrounds, because createBackgrounds sets rowLayout's background and rowLayout is null until
 * createViews runs. rowLayout is the only direct child and fills the tile; the three setup methods
 * each append to it, so their call order is the left-to-right order on screen. Sizes go through
 * dpToPx so the row keeps the same physical size at every screen density.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppTileView extends LinearLayout {

	/**
	 * Single line at 16sp with an 8dp top margin; the first child of textContainer.
	 */
	TextView titleView;

	/**
	 * Up to three lines at 12sp, bottom-aligned, placed under the title.
	 */
	TextView descriptionView;

	TextView subtitleView;

	TextView footerView;

	TextView priceView;

	/**
	 * Text drawn as a button: a gradient background, centred in buttonContainer at the right end
	 * of the row.
	 */
	TextView buttonText;

	RatingBar ratingBar;

	/**
	 * Sized 62x64dp and centred inside the 70dp-wide iconContainer, which leaves a few dp of space
	 * around it.
	 */
	ImageView iconView;

	ImageView extraImage;

	RelativeLayout iconContainer;

	LinearLayout textContainer;

	RelativeLayout buttonContainer;

	RelativeLayout spareLayout;

	/**
	 * Holds icon, text column and button, and carries the tiled pattern that is drawn over the
	 * root gradient.
	 */
	private LinearLayout rowLayout;

	/**
	 * Picks the darker tile for pressed or selected and the lighter tile for enabled or focused.
	 */
	StateListDrawable rowBackground;

	/**
	 * Gradient state list drawn behind rowLayout; pressed or selected use the darker gradient.
	 */
	private StateListDrawable rootBackground;

	public AppTileView(Context context) {
		super(context);
		this.createViews(context);

		this.createBackgrounds();

		// These params are AbsListView's type, which a ListView or GridView parent expects of its
		// item views; the row height is fixed at 92dp.
		setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, dpToPx(92)));

		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The tile pixels have alpha 128, so the root gradient shows through the row's pattern
		// wherever rowLayout covers it.
		addView(rowLayout, layoutParams);

		setOrientation(HORIZONTAL);

		rowLayout.setOrientation(HORIZONTAL);
		// The order of these three calls sets the order on screen: icon, then text, then button.
		setupIcon();
		setupTextViews();
		setupButton();

	}

	private void setupButton() {

		// Wraps the label's width and takes the full row height; 3dp left and 9dp right margins
		// keep it off the text and the row edge.
		LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ll.rightMargin = dpToPx(9);
		ll.leftMargin = dpToPx(3);

		buttonContainer.setLayoutParams(ll);

		// setGradientRadius takes plain pixels, so the radial gradient's 50 radius is not scaled
		// by density the way the dp sizes are.
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xffecb122, 0xffec7622 });

		d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		d.setBounds(0, 0, dpToPx(30), dpToPx(50));

		// A dash gap of 0 makes the 1px dashed stroke draw as a solid outline.
		d.setStroke(1, Color.parseColor("#FFCC661D"), 1f, 0f);

		d.setGradientCenter(.5f, .5f);
		d.setGradientRadius(50);

		RelativeLayout.LayoutParams sr = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sr.addRule(RelativeLayout.CENTER_IN_PARENT);

		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		buttonText.setSingleLine();

		// The minimum 50x30dp keeps a button-sized area even for a short label, and the text stays
		// centred in it.
		buttonText.setMinimumHeight(dpToPx(30));
		buttonText.setMinimumWidth(dpToPx(50));
		buttonText.setLayoutParams(sr);

		buttonText.setBackgroundDrawable(d);
		buttonText.setTextColor(Color.parseColor("#FFFFFFFF"));
		// Shadow of radius 2 offset one pixel right and down, in half-opaque black.
		buttonText.setShadowLayer(2, 1, 1, Color.argb(128, 0, 0, 0));
		buttonText.setGravity(Gravity.CENTER);

		buttonContainer.addView(buttonText);

		rowLayout.addView(buttonContainer);

	}

	/**
	 * Only creates the views with the given context; all sizing, styling and nesting happen in the
	 * setup methods afterwards.
	 */
	private void createViews(Context context) {
		titleView = new TextView(context);
		descriptionView = new TextView(context);
		subtitleView = new TextView(context);
		footerView = new TextView(context);
		priceView = new TextView(context);
		buttonText = new TextView(context);
		ratingBar = new RatingBar(context);
		iconView = new ImageView(context);
		textContainer = new LinearLayout(context);
		buttonContainer = new RelativeLayout(context);
		rowLayout = new LinearLayout(context);
		iconContainer = new RelativeLayout(context);
		extraImage = new ImageView(context);
		spareLayout = new RelativeLayout(context);

	}

	private void setupTextViews() {
		// In a horizontal LinearLayout, weight 1 with a fill width shrinks this column by what the
		// icon and button take, so it fills the middle and the button stays at the right edge.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		textContainer.setLayoutParams(layoutParams);
		textContainer.setOrientation(LinearLayout.VERTICAL);


		LinearLayout.LayoutParams dll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		descriptionView.setLayoutParams(dll);
		descriptionView.setTextColor(Color.BLACK);
		descriptionView.setMaxLines(3);
		descriptionView.setGravity(Gravity.BOTTOM);

		// setup the title
		LinearLayout.LayoutParams tll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		titleView.setSingleLine();

		tll.topMargin = dpToPx(8);
		titleView.setLayoutParams(tll);

		titleView.setTextColor(Color.BLACK);

		// setup the sub title
		LinearLayout.LayoutParams subtll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
		subtitleView.setSingleLine();

		subtll.topMargin = dpToPx(8);
		subtitleView.setLayoutParams(subtll);

		subtitleView.setTextColor(Color.GRAY);

		LinearLayout.LayoutParams footerll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
		footerView.setSingleLine();

		footerView.setLayoutParams(footerll);

		footerView.setTextColor(Color.GRAY);

		// Only title and description go into the column, with the title on top.
		textContainer.addView(titleView);
		textContainer.addView(descriptionView);

		rowLayout.addView(textContainer);

	}

	private void setupIcon() {
		// Fixed 70dp width and full row height, so the icon column is the same in every row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dpToPx(70), ViewGroup.LayoutParams.FILL_PARENT);
		iconContainer.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				dpToPx(62), dpToPx(64));
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView.setLayoutParams(iconLayoutParams);
		iconContainer.addView(iconView);
		rowLayout.addView(iconContainer);
	}

	/**
	 * Builds two 5x5 patterns in which the diagonal pixels are darker than the rest, all at alpha
	 * 128; tiling them with REPEAT on both axes gives diagonal stripes. The pressed pattern uses
	 * darker greys than the normal one.
	 */
	private void createBackgrounds() {

		Bitmap b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				if (x == y)
					b.setPixel(x, y, Color.argb(128, 224, 224, 224));
				else
					b.setPixel(x, y, Color.argb(128, 255, 255, 255));
			}
		}

		// Scaling to 5dp keeps the stripe spacing physical; at density 1.0 the target is 5x5 px,
		// and createScaledBitmap may then return the source itself, so the source is recycled only
		// when a new bitmap was made.
		Bitmap scaledBmp = Bitmap.createScaledBitmap(b, dpToPx(5), dpToPx(5), true);
		if (scaledBmp != b) {
			b.recycle();
		}
		BitmapDrawable normalTile = new BitmapDrawable(scaledBmp);
		normalTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				if (x == y)
					b.setPixel(x, y, Color.argb(128, 192, 192, 192));
				else
					b.setPixel(x, y, Color.argb(128, 224, 224, 224));
			}
		}

		scaledBmp = Bitmap.createScaledBitmap(b, dpToPx(5), dpToPx(5), true);
		if (scaledBmp != b) {
			b.recycle();
		}

		BitmapDrawable pressedTile = new BitmapDrawable(scaledBmp);
		pressedTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		GradientDrawable d = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffffffff, 0xffd0d0d0 });

		GradientDrawable a = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xffcfcfcf, 0xffa0a0a0 });

		rootBackground = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match, so pressed and selected
		// must come before enabled; an enabled, pressed tile gets the darker gradient. A disabled,
		// unfocused tile matches no entry and draws nothing.
		rootBackground.addState(new int[] { android.R.attr.state_pressed }, a);
		rootBackground
				.addState(new int[] { android.R.attr.state_selected }, a);
		rootBackground.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_selected }, a);
		rootBackground.addState(new int[] { android.R.attr.state_enabled }, d);
		rootBackground.addState(new int[] { android.R.attr.state_focused }, d);

		rowBackground = new StateListDrawable();
		// Same order as the root list, so the row's pattern darkens in the same states as the
		// gradient behind it.
		rowBackground.addState(new int[] { android.R.attr.state_pressed },
				pressedTile);
		rowBackground.addState(new int[] { android.R.attr.state_selected },
				pressedTile);
		rowBackground.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_selected }, pressedTile);
		rowBackground.addState(new int[] { android.R.attr.state_enabled },
				normalTile);
		rowBackground.addState(new int[] { android.R.attr.state_focused },
				normalTile);

		rowLayout.setBackgroundDrawable(rowBackground);
		setBackgroundDrawable(rootBackground);
	}

	/**
	 * Multiplies by the display density and truncates, e.g. 92dp at density 1.5 gives 138px and
	 * 5dp gives 7 (7.5 cut down).
	 */
	public int dpToPx(float dp) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

}
