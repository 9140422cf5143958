package com.velneza.smartbar;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final VelneZaActivity activity;

    ShowKeyboardRunnable(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager inputmethodmanager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The outcome goes to softInputReceiver; the field takes focus first, as the keyboard is
        // shown only for the focused view.
        activity.searchField.requestFocus();
        inputmethodmanager.showSoftInput(activity.searchField, InputMethodManager.SHOW_IMPLICIT, activity.softInputReceiver);
    }
}
