package com.velneza.smartbar;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final VelneZaActivity activity;

    ShowKeyboardRunnable(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // "input_method" is Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputmethodmanager = (InputMethodManager) activity.getSystemService("input_method");
        // Flag 1 is SHOW_IMPLICIT, and the outcome goes to softInputReceiver; the field takes focus
        // first, as the keyboard is shown only for the focused view.
        activity.searchField.requestFocus();
        inputmethodmanager.showSoftInput(activity.searchField, 1, activity.softInputReceiver);
    }
}
