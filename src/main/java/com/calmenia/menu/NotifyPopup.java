/*
 * A popup of stacked sections under a small arrow, filled by PopupHandler. A FrameLayout holds
 * five sections: pending, feed, photo, title and input. All start invisible, and applyLayout shows
 * one of them. show records the anchor view's screen bounds, shows the popup below it, and posts a
 * message with arg2 1. PopupHandler then rebuilds the pending section, centres the arrow and
 * refills the rows through addItem. Each list section keeps its actions in a list plus two
 * counters that addItem raises and PopupHandler zeroes before a refill.
 */
package com.calmenia.menu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class NotifyPopup extends MenuPopup implements
        PopupWindow.OnDismissListener {
	/**
	 * Items per section; after a PopupHandler refill each equals the size of its source list.
	 */
	int pendingCount, feedCount, photoCount;
	int pendingShown, feedShown, photoShown;
	/**
	 * Raw lists of the IconHolder actions behind the rows, in row order.
	 */
	List pendingItems = new ArrayList();
	public List feedItems = new ArrayList();
	public List photoItems = new ArrayList();

	private Context context;
	/** Gets the section messages: arg2 picks the section, see PopupHandler. */
	public Handler handler;
	/** The bounds of the view the popup points at. */
	public Rect anchor = new Rect();
	/**
	 * A 24 by 12 pixel coloured view whose left margin places it under the anchor's centre.
	 */
	ImageView arrow;
	LinearLayout pendingList, feedList, photoList, titleSection, inputSection;
	TextView title;
	EditText input;

    public NotifyPopup(Context context) {
        super(context);
		this.context = context;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		arrow = new ImageView(context);
		arrow.setBackgroundColor(0xFF3B5998);
		// LinearLayout.LayoutParams is a MarginLayoutParams, which centerHorizontally relies on
		// when it casts.
		content.addView(arrow, new LinearLayout.LayoutParams(24, 12));
		FrameLayout sections = new FrameLayout(context);
		// The array initializer assigns the five fields while the loop gives each the same setup.
		// The FrameLayout places them all at the same spot, so only visibility decides which one
		// shows.
		for (LinearLayout section : new LinearLayout[] { pendingList = new LinearLayout(context),
				feedList = new LinearLayout(context), photoList = new LinearLayout(context),
				titleSection = new LinearLayout(context), inputSection = new LinearLayout(context) }) {
			section.setOrientation(LinearLayout.VERTICAL);
			section.setBackgroundColor(0xFFFFFFFF);
			// INVISIBLE still takes up space, so the FrameLayout is as tall as its tallest
			// section.
			section.setVisibility(View.INVISIBLE);
			sections.addView(section);
		}
		title = new TextView(context);
		titleSection.addView(title);
		input = new EditText(context);
		inputSection.addView(input);
		content.addView(sections);
		popup.setContentView(content);
		// Full width, and shown at x 0, so the arrow's left margin is the screen x coordinate.
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// No frame around the content, so the arrow's margin is its place on screen.
		popup.setBackgroundDrawable(null);
		// Focusable makes it touch-modal: a tap outside reaches it, and it dismisses itself.
		popup.setFocusable(true);
		popup.setOnDismissListener(this);

        pendingCount = 0;
    	feedCount = 0;
    	photoCount = 0;

		// The default Handler constructor binds PopupHandler to the looper of the thread that
		// builds this popup.
		handler = new PopupHandler(this);
    }

    @Override
    public final void onDismiss() {
    }

    /** Shows the pending section below the view, the arrow centred over the view's bounds on screen. */
    public void show(View view) {
        // For example, a view at screen (100, 50) sized 80 by 40 gives anchor (100, 50, 180, 90).
        // The popup's top is then at y 90 and the arrow is centred at x 140.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        anchor.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, anchor.bottom);
        // Message with what 0, arg1 0 and arg2 1; arg2 1 selects the pending section.
        handler.sendMessage(Message.obtain(handler, 0, 0, 1));
    }

    /**
     * Add an action to this Popup window.
     * @param action Action to add
     */
    public final void addItem(IconHolder action, int activity) {
        // One text row, with the action's icon drawn left of its label.
        TextView row = new TextView(context);
        row.setText(action.getLabel());
        row.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);

        // Activities 1 to 3 add the action's row to their section and store the action in their
        // list. Any other value changes nothing.
        switch (activity) {
	        case 1:

	        	pendingItems.add(action);
	        	pendingList.addView(row);
	        	pendingShown++;
	        	pendingCount++;

	        	break;

	        case 2:

	        	feedItems.add(action);
	        	feedList.addView(row);
	        	feedShown++;
	        	feedCount++;

	        	break;

	        case 3:

	        	photoItems.add(action);
	        	photoList.addView(row);
	        	photoShown++;
	        	photoCount++;

	        	break;
        }
    }

    /**
     * For activities 1 to 5 this shows exactly that section and hides the other four; other values
     * leave visibility unchanged.
     */
    final void applyLayout(int activity) {
        switch (activity) {
        case 1:
        	feedList.setVisibility(View.INVISIBLE);
        	photoList.setVisibility(View.INVISIBLE);
        	titleSection.setVisibility(View.INVISIBLE);
        	inputSection.setVisibility(View.INVISIBLE);
        	pendingList.setVisibility(View.VISIBLE);
        	break;

        case 2:
        	pendingList.setVisibility(View.INVISIBLE);
        	photoList.setVisibility(View.INVISIBLE);
        	titleSection.setVisibility(View.INVISIBLE);
        	inputSection.setVisibility(View.INVISIBLE);
        	feedList.setVisibility(View.VISIBLE);
        	break;

        case 3:
        	pendingList.setVisibility(View.INVISIBLE);
        	feedList.setVisibility(View.INVISIBLE);
        	titleSection.setVisibility(View.INVISIBLE);
        	inputSection.setVisibility(View.INVISIBLE);
        	photoList.setVisibility(View.VISIBLE);
        	break;

        case 4:
        	pendingList.setVisibility(View.INVISIBLE);
        	feedList.setVisibility(View.INVISIBLE);
        	photoList.setVisibility(View.INVISIBLE);
        	inputSection.setVisibility(View.INVISIBLE);
        	titleSection.setVisibility(View.VISIBLE);
        	break;

        case 5:
        	pendingList.setVisibility(View.INVISIBLE);
        	feedList.setVisibility(View.INVISIBLE);
        	photoList.setVisibility(View.INVISIBLE);
        	titleSection.setVisibility(View.INVISIBLE);
        	inputSection.setVisibility(View.VISIBLE);
        	// The input section also asks for the soft keyboard on the EditText, as an implicit
        	// request.
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

        	break;
        }
    }

    /**
     * x is a screen coordinate. For example, with x 140 and a measured width of 24, leftMargin
     * becomes 128.
     */
    public void centerHorizontally(int x) {

    	int width = arrow.getMeasuredWidth();
    	arrow.setVisibility(View.VISIBLE);

    	// The cast holds because the arrow was added with LinearLayout.LayoutParams.
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
    	mlp.leftMargin = x - width / 2;
    	arrow.setLayoutParams(mlp);
    }
}
