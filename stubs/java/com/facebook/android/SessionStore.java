/*
 * Stand-in for the session store that went with the old Facebook Android SDK (a sign-in service,
 * not rebuilt here): keeps the access token and its expiry in the app's preferences.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getAccessExpires());
        return editor.commit();
    }

    /** Puts the stored token back into the session; true when the session is then valid. */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString("access_token", null));
        session.setAccessExpires(prefs.getLong("expires_in", 0));
        return session.isSessionValid();
    }
}
