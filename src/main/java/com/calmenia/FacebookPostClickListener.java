/*
 * Click handler that opens a post's Facebook web page, built from its stored id, through whatever
 * app handles ACTION_VIEW.
 */
package com.calmenia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a Facebook post in the browser.
 */
public final class FacebookPostClickListener implements View.OnClickListener {
    private final InAppService service;
    private final String postId;

    public FacebookPostClickListener(InAppService service, String postId) {
        this.service = service;
        this.postId = postId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + postId));
        // The activity is started from a Service rather than an activity, and that requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
