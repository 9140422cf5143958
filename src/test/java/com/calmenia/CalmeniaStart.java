package com.calmenia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calmenia.FB.FbLogin;
import com.calmenia.FB.FbSessionManager;
import com.calmenia.db.MenuDatabase;
import com.calmenia.menu.Config;
import com.calmenia.menu.LoadState;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import testsupport.StubServer;

/** Starts the overlay service as Android does, with the app's static state as after a fresh start. */
public final class CalmeniaStart {
    private CalmeniaStart() {}

    /** Robolectric keeps static fields between tests; a new process would not have them. */
    public static void freshProcess() throws Exception {
        Config.downloadState = LoadState.Not_Started;
        FbLogin.feed = new ArrayList();
        FbLogin.photos = new ArrayList();
        FbLogin.notifications = new ArrayList();
        FbSessionManager.facebook = new Facebook(FbSessionManager.APP_ID);
        for (Class<?> type : new Class<?>[] {MenuDatabase.class, FbSessionManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts the service once the theme images are in place. */
    public static InAppService start() throws Exception {
        freshProcess();
        InAppService service = Robolectric.buildService(InAppService.class).create().startCommand(0, 1).get();
        StubServer.await(() -> Config.downloadState == LoadState.Done);
        return service;
    }

    /** A Facebook session stored earlier, as the sign-in leaves it. */
    public static void signIn() {
        Facebook session = new Facebook(FbSessionManager.APP_ID);
        session.setAccessToken("stored-token");
        SessionStore.save(session, RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the service signed in to Facebook while the network is down, then brings the network
     * up, and waits until the feed and the notifications are loaded.
     */
    public static InAppService startSignedInThenConnect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        InAppService service = start();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        StubServer.await(() -> service.newsfeedItems.length == 3 && service.notificationItems.length == 3);
        return service;
    }
}
