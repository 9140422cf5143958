/*
 * Flips the bar between open and closed on each click: it broadcasts a close request, swaps the
 * main button's background, shows or hides every bubble and the bar, and tracks open or close only
 * for clicks on mainButton. mainButton and items must be set before the first click.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class SmartbarToggle implements View.OnClickListener {
	private SmartBarView smartbar;
	boolean active = false;
	BubbleView mainButton = null;
    WindowManager windowManager = null;
	public ArrayList items;
	Drawable inactive_background;
	Drawable active_background;
	public SmartbarToggle(SmartBarView smartbar) {
		this.smartbar = smartbar;
	}

    /**
     * Closes an open bar by clicking through mainButton, so this also tracks an overlay close; a
     * closed bar is left alone.
     */
    public void restore() {
		if (active) {
			onClick(mainButton);
		}
    }

	@Override
	public void onClick(View view) {
		mainButton.getContext().sendBroadcast(new Intent("CloseVelneZaView"));
		active = !active;
        if (active) {
        	mainButton.image.setBackgroundDrawable(active_background);
        } else {
        	mainButton.image.setBackgroundDrawable(inactive_background);
        }
		if(view == mainButton){
			if(active){
				AnalyticsTracker.trackBarOpen(view.getContext());
			}else{
				AnalyticsTracker.trackOverlayClose(view.getContext(), "mainbutton");
			}
		}
		for(BubbleView b: (ArrayList<BubbleView>)items) {
			if (active) {
				b.show();
			} else {
				b.hideWithAnimation();
			}
		}
		if (smartbar!=null) {
			if (active)
				smartbar.show();
			else
				smartbar.hide();
		}
	}
}
