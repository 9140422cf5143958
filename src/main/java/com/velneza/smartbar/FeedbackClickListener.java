/*
 * Opens a chooser to compose a feedback email with a fixed recipient, subject and body, records
 * the open under the given source label, then passes the click to the toggle to flip the bar's
 * state. If no activity handles the chooser, only a toast is shown and neither tracking nor
 * toggling happens.
 */
package com.velneza.smartbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class FeedbackClickListener implements View.OnClickListener {
	
	private SmartbarToggle toggleListener;
	String source;

	public FeedbackClickListener(SmartbarToggle toggleListener, String source) {
		this.toggleListener = toggleListener;
		this.source = source;
	}
	
	@Override
	public void onClick(View view) {
		
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@feedback.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Nimbus Smartbar");
        emailIntent.putExtra(Intent.EXTRA_TEXT   , "Please fill in your questions, suggestions or feedback:\n\n");
        try {
        	Intent i = Intent.createChooser(emailIntent, "Send Questions/Feedback...");
            // FLAG_ACTIVITY_NEW_TASK is required when the view's context is not an Activity, as
            // with views created by a service.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	view.getContext().startActivity(i);
        	AnalyticsTracker.trackFeedbackOpen(view.getContext(), source);
    		// A null toggle is allowed; the email still opens, but the bar's state is left
    		// unchanged.
    		if (toggleListener != null) {
    			toggleListener.onClick(view);
    		}
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(view.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
	}
}
