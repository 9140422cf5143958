/*
 * Closes the bar when the transparent area around it is clicked, first storing
 * "clickontransparent" as the activity's close reason.
 */
package com.velneza.smartbar;

import android.view.View;

class TransparentClickListener implements android.view.View.OnClickListener {
    final VelneZaActivity activity;

    TransparentClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeReason = "clickontransparent";
        activity.closeBar();
    }
}
