/*
 * Keeps one shared Facebook client and a singleton that loads the user, notifications and feed
 * through Graph API requests. Each load parses the JSON answer, builds its result in local
 * variables, publishes it to FbLogin's static lists or the user store, and then reports to the
 * overlay service through a weak reference. A failed request or parse is only logged, so the
 * previously published data stays in place. The reference must point at a running service before
 * notifications or the feed can load, because their image views need it as a Context.
 */
package com.calmenia.FB;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.calmenia.FeedItem;
import com.calmenia.InAppService;
import com.calmenia.images.ImageSlot;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook session: restores and refreshes it, loads the user, notifications and feed through
 * the Graph API, and tells the service what was loaded (event 2 the user, 8 the feed, 9 the
 * notifications).
 */
public final class FbSessionManager {
    public static final String APP_ID = "calmenia";
    public static final int CAPTION_LIMIT = 120;

    /**
     * One static client shared by every caller; its token is what each request uses.
     */
    public static Facebook facebook = new Facebook(APP_ID);
    private static FbSessionManager instance;

    /**
     * Held weakly, so the singleton does not keep the service alive; until the service sets it, or
     * after the service is collected, reports are dropped and context-dependent loads return
     * early.
     */
    public WeakReference serviceRef = new WeakReference(null);
    public final UserStore userStore = new UserStore();

    /** The signed-in user. */
    public static final class UserStore {
        private FbLogin user;

        public synchronized void setUser(FbLogin user) {
            this.user = user;
        }

        public synchronized FbLogin getUser() {
            return user;
        }
    }

    /**
     * Created lazily on the first call; the method's lock keeps two threads from creating two
     * instances.
     */
    public static synchronized FbSessionManager getInstance() {
        if (instance == null) {
            instance = new FbSessionManager();
        }
        return instance;
    }

    /** Cuts a caption longer than the limit at the limit and marks the cut. */
    public static String shortenCaption(String caption) {
        if (caption == null) return "";
        // A 130-character caption becomes its first 117 characters plus "...", 120 characters in
        // all; a caption of exactly 120 characters is left as it is, and null gives an empty
        // string.
        return caption.length() > CAPTION_LIMIT ? caption.substring(0, CAPTION_LIMIT - 3) + "..." : caption;
    }

    private InAppService service() {
        return (InAppService) serviceRef.get();
    }

    private void tell(int event, int detail) {
        InAppService service = service();
        if (service != null) service.notifyEvent(event, detail);
    }

    /** Loads the user and stores them in the preferences, so the next start restores them. */
    public void fetchUser() {
        try {
            // email is optional and becomes an empty string when absent, while a missing id or
            // name aborts the load.
            JSONObject me = new JSONObject(facebook.request("me"));
            FbLogin user = new FbLogin(me.getString("id"), me.getString("name"), me.optString("email"));
            userStore.setUser(user);
            // Uses the preferences the service opened in its onCreate; commit writes them before
            // returning.
            InAppService.preferences.edit().putString("USER_FB_MAIL", user.mail)
                    .putString("USER_BM_URI", user.toUri()).commit();
            tell(2, 6);
        } catch (IOException | JSONException e) {
            Log.e("FbSessionManager", "fetchUser: " + e);
        }
    }

    /** Exchanges the token for a fresh one and stores it. */
    public void refreshSession() {
        try {
            JSONObject answer = new JSONObject(facebook.request("oauth/access_token?grant_type=fb_exchange_token"));
            facebook.setAccessToken(answer.getString("access_token"));
            // expires_in is in seconds and the client takes milliseconds since 1970, so an answer
            // of 3600 gives now plus 3,600,000 ms.
            facebook.setAccessExpires(System.currentTimeMillis() + answer.getLong("expires_in") * 1000);
            InAppService service = service();
            if (service != null) SessionStore.save(facebook, service);
        } catch (IOException | JSONException e) {
            Log.e("FbSessionManager", "refreshSession: " + e);
        }
    }

    public void loadNotifications() {
        // The service doubles as the Context for the image views created below.
        Context context = service();
        if (context == null) return;
        try {
            JSONArray data = new JSONObject(facebook.request("me/notifications")).getJSONArray("data");
            List notifications = new ArrayList();
            for (int i = 0; i < data.length(); i++) {
                notifications.add(new ImageSlot(data.getJSONObject(i).getString("title"), icon(context)));
            }
            // The whole list is replaced only after every entry parsed, so a failure partway
            // leaves the previous list untouched.
            FbLogin.notifications = notifications;
            tell(9, 0);
        } catch (IOException | JSONException e) {
            Log.e("FbSessionManager", "loadNotifications: " + e);
        }
    }

    public void loadFeed() {
        Context context = service();
        if (context == null) return;
        try {
            JSONArray data = new JSONObject(facebook.request("me/feed")).getJSONArray("data");
            List feed = new ArrayList();
            List photos = new ArrayList();
            // The Z pattern reads numeric zone offsets such as +0000, the form this parser expects
            // in created_time.
            SimpleDateFormat graphTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            for (int i = 0; i < data.length(); i++) {
                JSONObject post = data.getJSONObject(i);
                FeedItem item = new FeedItem();
                item.postId = post.getString("id");
                item.title = post.getJSONObject("from").getString("name");
                item.text = post.optString("message");
                item.caption = item.text;
                // Milliseconds since 1970 divided by 1000, as whole seconds in decimal text, the
                // form FeedItem's timestamp holds.
                item.timestamp = Long.toString(graphTime.parse(post.getString("created_time")).getTime() / 1000);
                // likes and comments are required objects; a post without either throws
                // JSONException and the whole feed load is abandoned.
                item.likeCount = Integer.toString(post.getJSONObject("likes").getInt("count"));
                item.commentCount = Integer.toString(post.getJSONObject("comments").getInt("count"));
                item.imageView = icon(context);
                feed.add(item);
                // Only posts that carry a picture add a photo, so photos can be shorter than feed.
                if (post.has("picture")) photos.add(new ImageSlot(post.getString("picture"), icon(context)));
            }
            FbLogin.feed = feed;
            FbLogin.photos = photos;
            tell(8, 0);
        } catch (IOException | JSONException | ParseException e) {
            Log.e("FbSessionManager", "loadFeed: " + e);
        }
    }

    /**
     * A new view each time, showing the facebook_s theme image, which is null until the theme
     * images have been unpacked.
     */
    private static ImageView icon(Context context) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(FeedItem.loadBitmap(context, "facebook_s", false));
        return view;
    }
}
