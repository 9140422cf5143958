/*
 * A toggle button with one state whose image is a battery drawable; levels arriving through
 * updateLevel go to that drawable, and a tap only reports an analytics event.
 */
package com.velneza.smartbar.toggle;

import android.content.Context;
import android.graphics.Color;

import com.velneza.smartbar.AnalyticsTracker;

public class BatteryStatusToggle extends CyclingImageButton {

	/**
	 * Initialized before the constructor body runs, so it already exists when addState registers
	 * it.
	 */
	private BatteryDrawable levelListener = new BatteryDrawable(this);
	
	@Override
	public String getState() {
		return "BatteryStatus";
	}

	public BatteryStatusToggle(Context context) {
		super(context);
		// The drawable is registered as the only state, with white as that state's color argument.
		addState("BatteryStatus", levelListener, Color.WHITE);
		refresh();

	}

	public void updateLevel(int level) {
		levelListener.setLevel(level);
	}

	@Override
	public void applyState(String state) {
		// A tap changes nothing on the device; it only records the tap with the state name.
		AnalyticsTracker.trackButtonTap(state, getContext());
	}

}
