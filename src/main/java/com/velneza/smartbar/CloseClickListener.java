package com.velneza.smartbar;

import android.view.View;

// Handles clicks on the Close button; records the close reason and finishes the activity
class CloseClickListener implements View.OnClickListener {

    final VelneZaActivity activity;

    CloseClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // closeCode is set before finish so it is already in place while the activity closes.
        activity.closeCode = "closebutton";
        activity.finish();
    }
}
