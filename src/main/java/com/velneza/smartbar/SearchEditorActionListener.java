package com.velneza.smartbar;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    final VelneZaActivity activity;

    SearchEditorActionListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // Every editor action starts a search, whatever its action id or key event, and returning
        // true consumes it.
        activity.OnSearch(textview);
        return true;
    }
}
