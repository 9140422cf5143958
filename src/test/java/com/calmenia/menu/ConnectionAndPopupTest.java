package com.calmenia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.CalmeniaStart;
import com.calmenia.FB.FbLogin;
import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;
import com.calmenia.images.ImageSlot;
import com.facebook.android.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionAndPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutSessionOrConnectivityNothingIsRefreshed() throws Exception {
        String limit = "x".repeat(FbSessionManager.CAPTION_LIMIT);
        assertEquals(limit, FbSessionManager.shortenCaption(limit));
        assertEquals("x".repeat(FbSessionManager.CAPTION_LIMIT - 3) + "...", FbSessionManager.shortenCaption(limit + "y"));

        int mark = StubServer.mark();
        InAppService service = CalmeniaStart.start();
        assertFalse(SessionStore.restore(FbSessionManager.facebook, app));
        ConnectionMonitor monitor = ConnectionMonitor.getInstance();
        assertTrue(monitor.connected);
        monitor.needsRefresh = true;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.connected);
        assertFalse(monitor.needsRefresh);
        assertTrue(monitor.wasDisconnected);

        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.connected);
        Thread.sleep(300);
        assertTrue(monitor.needsRefresh);
        assertTrue(StubServer.requests(mark, "graph.facebook.example", "/me").isEmpty());
        assertEquals(null, FbSessionManager.getInstance().userStore.getUser());
    }

    @Test
    public void popupSectionsAreRefilledFromTheLoadedLists() throws Exception {
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        shadowOf(Looper.getMainLooper()).idle();
        NotifyPopup popup = service.popup;
        assertEquals(3, popup.feedItems.size());
        assertEquals("Sam Ortiz, 14-Dec-2026: Back from the coast: three days of rain, one hour of sun, and it was worth it.",
                ((TextView) popup.feedList.getChildAt(0)).getText().toString());
        assertEquals("Sam Ortiz commented on your photo.", ((TextView) popup.pendingList.getChildAt(0)).getText().toString());
        assertEquals(2, popup.photoList.getChildCount());
        assertEquals(View.VISIBLE, popup.photoList.getVisibility());
        assertEquals(View.INVISIBLE, popup.feedList.getVisibility());

        FbLogin.photos.add(new ImageSlot("x", new ImageView(app)));
        popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, popup.photoList.getChildCount());
        popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 4, "NEW MESSAGES"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Messages", popup.title.getText().toString());
        assertEquals(View.VISIBLE, popup.titleSection.getVisibility());
    }
}
