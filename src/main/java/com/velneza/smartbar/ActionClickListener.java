/*
 * Wires a smartbar button to a fixed intent action: each click starts an activity for that action
 * in a new task, then runs the optional toggle callback, and then records the action code with
 * AnalyticsTracker.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.view.View;

/**
 * Holds the intent action to fire, the code reported to analytics, and an optional callback that
 * may be null.
 */
public class ActionClickListener implements View.OnClickListener {
    private String intentAction;
    private String actionCode;
    private SmartbarToggle callback;
    
    
    
    public ActionClickListener(String intentAction, String actionCode, SmartbarToggle callback) {
        this.intentAction = intentAction;
        this.actionCode = actionCode;
        this.callback = callback;
    }
    
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(intentAction);
        // NEW_TASK is required because the view's context may not be an Activity, while NO_HISTORY
        // and NO_ANIMATION keep the launched screen out of the back stack and skip transitions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        v.getContext().startActivity(intent);
        
        // The callback runs only after startActivity has returned.
        if (callback != null) {
            callback.onClick(v);
        }
        
        AnalyticsTracker.trackActionClick(v.getContext(), actionCode);
    }  
   
}
