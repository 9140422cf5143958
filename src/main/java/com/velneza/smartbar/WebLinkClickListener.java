/*
 * On click, opens the stored URL with ACTION_VIEW in a new task and tracks the click with the URL
 * encoded, then passes the same view on to the callback when one was given.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens url in the browser, then notifies the callback.
 */
public class WebLinkClickListener implements View.OnClickListener {
    String url;
    private SmartbarToggle callback;

    public WebLinkClickListener(String url, SmartbarToggle callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flag is needed because the view's context may not be an Activity, and starting an
        // activity from such a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnalyticsTracker.trackLinkClick(Uri.encode(url), view.getContext());
        view.getContext().startActivity(intent);
        if (callback != null) {
            callback.onClick(view);
        }
    }
}
