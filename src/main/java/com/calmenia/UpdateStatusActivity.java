/*
 * Shows the status items passed in its starting intent in a list filling the screen, through a
 * StatusListAdapter.
 */
package com.calmenia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the recent status items it is opened with, in the "statusItems" extra.
 */
public class UpdateStatusActivity extends Activity {
    public static final String EXTRA_ITEMS = "statusItems";

    Typeface typeface = Typeface.SANS_SERIF;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, so the adapter always gets a list and the screen
        // opens empty instead of failing.
        ArrayList items = (ArrayList) getIntent().getSerializableExtra(EXTRA_ITEMS);
        list = new ListView(this);
        list.setAdapter(new StatusListAdapter(this, this, items == null ? new ArrayList() : items));
        setContentView(list);
    }
}
