package com.calmenia.FB;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in Facebook user, and what was last loaded for them: notifications and photos as
 * ImageSlots, the feed as FeedItems.
 */
public final class FbLogin {
    public static List notifications = new ArrayList();
    public static List photos = new ArrayList();
    public static List feed = new ArrayList();

    public final String id;
    public final String name;
    public final String mail;

    public FbLogin(String id, String name, String mail) {
        this.id = id;
        this.name = name;
        this.mail = mail;
    }

    /** The user as stored in the preferences: fbuser://id?name=...&mail=... */
    public String toUri() {
        return new Uri.Builder().scheme("fbuser").authority(id).appendQueryParameter("name", name)
                .appendQueryParameter("mail", mail).build().toString();
    }

    public static FbLogin fromUri(String uri) {
        Uri parsed = Uri.parse(uri);
        return new FbLogin(parsed.getAuthority(), parsed.getQueryParameter("name"), parsed.getQueryParameter("mail"));
    }
}
