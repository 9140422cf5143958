package com.velneza.smartbar.toggle;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.velneza.smartbar.Base64Drawables;

import java.util.ArrayList;

/**
 * Image button that shows the image of its current state and, when tapped, applies the state
 * registered after it, wrapping round to the first.
 */
public abstract class CyclingImageButton extends ImageButton implements View.OnClickListener {

	private final ArrayList<String> states = new ArrayList<String>();
	private final ArrayList<Drawable> images = new ArrayList<Drawable>();
	private final ArrayList<Integer> tints = new ArrayList<Integer>();

	public CyclingImageButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	/** The state the button stands in now, one of those registered. */
	public abstract String getState();

	/** Makes the given state the current one. */
	public abstract void applyState(String state);

	protected void addState(String state, Drawable image, int tint) {
		states.add(state);
		images.add(image);
		tints.add(tint);
	}

	/** Registers a state whose image is the Base64 text of a PNG file. */
	protected void addStateFromResource(String state, String base64Png, int tint) {
		addState(state, new BitmapDrawable(getResources(), Base64Drawables.decode(base64Png)), tint);
	}

	/** Shows the image of the current state, tinted with its colour. */
	public void refresh() {
		int index = states.indexOf(getState());
		if (index < 0) return;
		setImageDrawable(images.get(index));
		setColorFilter(tints.get(index), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void onClick(View view) {
		int index = states.indexOf(getState());
		applyState(states.get((index + 1) % states.size()));
		refresh();
	}
}
