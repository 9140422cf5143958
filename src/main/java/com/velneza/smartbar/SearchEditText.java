/*
 * A text field that reports each key event reaching it before the input method to the activity,
 * then lets normal EditText handling go on.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditText extends EditText
{

	final VelneZaActivity activity;
	
    public SearchEditText(VelneZaActivity activity,Context context)
    {
        super(context);
        this.activity = activity;
    }

	    @Override
	    public boolean onKeyPreIme (int keyCode, KeyEvent event) 
	    {
	    	activity.onSearchKeyPreIme(keyCode, event);
	        // The activity's handler cannot consume the event; the return value comes only from
	        // super.
	        return super.onKeyPreIme( keyCode, event);
	    }	

}
