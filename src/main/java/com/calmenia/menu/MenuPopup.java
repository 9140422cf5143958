/*
 * Creates a PopupWindow for the given context, installs a MenuTouchInterceptor on it, and keeps an
 * IconHolder with a fixed label.
 */
package com.calmenia.menu;

import android.content.Context;
import android.widget.PopupWindow;

public class MenuPopup {
    protected PopupWindow popup;
    private IconHolder state = new IconHolder();

    public MenuPopup(Context context) {
        // Create the popup window
        popup = new PopupWindow(context);     
        
        state.setLabel("Dana Reed");
        popup.setTouchInterceptor(new MenuTouchInterceptor());
    }

    protected void onDismiss() {

    }
}
