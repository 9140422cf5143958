/*
 * Turns an event's category, action, label and optional value into a query string. It hands that
 * string, with the tag "sb" and the context, to AnalyticsTracker.sendTrackingRequest.
 */
package com.calmenia.analytics;

import android.content.Context;
import android.net.Uri;

import com.velneza.smartbar.AnalyticsTracker;

/**
 * Sends app events to the analytics server with the stored device id.
 */
public final class EventTracker {
    private final Context context;

    public EventTracker(Context context) {
        this.context = context;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        // Each text is URI-encoded so that & or = inside it can't split the query; the va part is
        // left out when value is null.
        AnalyticsTracker.sendTrackingRequest("sb", "e=ev&ca=" + Uri.encode(category) + "&ac=" + Uri.encode(action)
                + "&st=" + Uri.encode(label) + (value != null ? "&va=" + value : ""), context);
    }
}
