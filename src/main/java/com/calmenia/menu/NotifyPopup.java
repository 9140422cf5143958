package com.calmenia.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with three activity lists, keyed 1 pending, 2 feed, 3 photo. PopupHandler resets the
 * counters for a section before refilling it through addItem.
 */
public final class NotifyPopup extends MenuPopup implements
        PopupWindow.OnDismissListener {
	/**
	 * For each activity the Count and Shown fields move together: addItem raises both by one, and
	 * PopupHandler zeroes both before a refill.
	 */
	int pendingCount, feedCount, photoCount;
	int pendingShown, feedShown, photoShown;
	private List pendingItems = new ArrayList();
	public List feedItems = new ArrayList();
	public List photoItems = new ArrayList();

	private Context context;

    public NotifyPopup(Context context) {
        super(context);
		this.context = context;

        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pendingCount = 0;
    	feedCount = 0;
    	photoCount = 0;
        context.getResources();

		new PopupHandler(this);
    }

    @Override
    public final void onDismiss() {
    }

    /**
     * Add an action to this Popup window.
     * @param action Action to add
     */
    public final void addItem(IconHolder action, int activity) {
        action.getLabel();
        action.getIcon();

        // Activities 1 and 2 store the action in their list. Activity 3 only raises the photo
        // counters, so photoItems holds whatever PopupHandler left in it. Any other value changes
        // nothing.
        switch (activity) {
	        case 1:

	        	pendingItems.add(action);
	        	action.getIndex();
	        	pendingShown++;
	        	pendingCount++;

	        	break;

	        case 2:

	        	feedItems.add(action);
	        	action.getIndex();
	        	feedShown++;
	        	feedCount++;

	        	break;

	        case 3:

	        	photoShown++;
	        	photoCount++;

	        	break;
        }
    }

    /**
     * Activity values 1 to 5 match the msg.arg2 values PopupHandler passes in. Any other value
     * leaves the layout untouched.
     */
    final void applyLayout(int activity) {
        switch (activity) {
        case 1:
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.VISIBLE);
        	break;

        case 2:
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.VISIBLE);
        	break;

        case 3:
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.VISIBLE);
        	break;

        case 4:
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.VISIBLE);
        	break;

        case 5:
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.INVISIBLE);
        	((ViewGroup) null).setVisibility(View.VISIBLE);
        	// Only activity 5 also asks for the soft keyboard. SHOW_IMPLICIT marks the request as
        	// not coming directly from the user.
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(null, InputMethodManager.SHOW_IMPLICIT);

        	break;
        }
    }

    /**
     * Moves a view so its centre sits at x.
     */
    public static void centerHorizontally(int x) {

    	int left = ((ImageView) null).getMeasuredWidth();
    	((View) null).setVisibility(View.VISIBLE);

    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((View) null).getLayoutParams();
    	// Integer division rounds half the width down. For example, x 200 and width 61 give a left
    	// margin of 200 - 30 = 170.
    	mlp.leftMargin = x - left / 2;
    	((View) null).setLayoutParams(mlp);
    }
}
