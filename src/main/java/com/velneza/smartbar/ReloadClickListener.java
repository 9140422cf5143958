/*
 * Resets both status areas of VelneZaActivity from their error state to a loading state and starts
 * loading the content again.
 */
package com.velneza.smartbar;

import android.view.View;

// Swaps the error views back to loading views and reloads the content
class ReloadClickListener implements View.OnClickListener {

    final VelneZaActivity activity;

    ReloadClickListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The error view is swapped for the progress view and the text becomes "Loading...".
        // Clearing the reload listener stops a second tap from adding the same progress view
        // again, which would throw because it already has a parent.
        activity.primaryStatusLayout.removeView(activity.primaryErrorView);
        activity.primaryStatusLayout.addView(activity.primaryProgressView);
        activity.primaryStatusText.setText("Loading...");
        activity.primaryReloadButton.setOnClickListener(null);

        // The secondary area gets the same swap as the primary one.
        activity.secondaryStatusLayout.removeView(activity.secondaryErrorView);
        activity.secondaryStatusLayout.addView(activity.secondaryProgressView);
        activity.secondaryStatusText.setText("Loading...");
        // loadContent runs before the secondary listener is cleared, so any swap back to an error
        // view that happens synchronously inside it is followed by the clear.
        activity.loadContent();
        activity.secondaryReloadButton.setOnClickListener(null);
    }
}
