/*
 * Runs the activity's search for any editor action on the field, whatever the action id or key
 * event.
 */
package com.velneza.smartbar;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    final VelneZaActivity activity;

    SearchEditorActionListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.onSearch(view);
        // Returning true marks the action handled, so the editor does not also apply its default
        // action.
        return true;
    }
}
