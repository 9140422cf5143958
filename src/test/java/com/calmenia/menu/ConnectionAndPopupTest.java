/*
 * Tests how ConnectionMonitor reacts to connectivity broadcasts, with and without a stored
 * Facebook session, and how NotifyPopup behaves when opened from the Facebook menu button.
 * Connectivity changes are sent as CONNECTIVITY_ACTION broadcasts. The monitor refreshes on its
 * own handler, so the tests wait, sleep or idle the main looper before checking three things: its
 * flags connected, needsRefresh and wasDisconnected, the stub server's request log, and the
 * refresh tasks queued on that handler. The popup tests check its sections after a signed-in
 * start, then drive it further with handler messages.
 */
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
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.CalmeniaStart;
import com.calmenia.FB.FbLogin;
import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;
import com.calmenia.MenuButtonView;
import com.calmenia.images.ImageSlot;
import com.facebook.android.SessionStore;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testsupport.HostRunner;
import testsupport.StubServer;
import testsupport.Windows;

@RunWith(HostRunner.class)
public class ConnectionAndPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutSessionOrConnectivityNothingIsRefreshed() throws Exception {
        // A caption of exactly CAPTION_LIMIT characters is kept as it is. One character more cuts
        // it to CAPTION_LIMIT - 3 characters plus "...", so the shortened result is again
        // CAPTION_LIMIT characters long.
        String limit = "x".repeat(FbSessionManager.CAPTION_LIMIT);
        assertEquals(limit, FbSessionManager.shortenCaption(limit));
        assertEquals("x".repeat(FbSessionManager.CAPTION_LIMIT - 3) + "...", FbSessionManager.shortenCaption(limit + "y"));

        int mark = StubServer.mark();
        InAppService service = CalmeniaStart.start();
        // No session was stored, so restore reports false and there is nothing to refresh.
        assertFalse(SessionStore.restore(FbSessionManager.facebook, app));
        ConnectionMonitor monitor = ConnectionMonitor.getInstance();
        assertTrue(monitor.connected);
        // needsRefresh is set by hand to show that the disconnect broadcast clears it.
        monitor.needsRefresh = true;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.connected);
        assertFalse(monitor.needsRefresh);
        assertTrue(monitor.wasDisconnected);

        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Reconnecting passes the active network's info; connected is set once the main looper has
        // delivered the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.connected);
        // The sleep gives the monitor's thread time to act. needsRefresh is set again, but without
        // a session no token or feed request is made and no user is loaded.
        Thread.sleep(300);
        assertTrue(monitor.needsRefresh);
        assertTrue(StubServer.requests(mark, "graph.facebook.example", "/oauth/access_token").isEmpty());
        assertTrue(StubServer.requests(mark, "graph.facebook.example", "/me/feed").isEmpty());
        assertEquals(null, FbSessionManager.getInstance().userStore.getUser());
    }

    @Test
    public void aSessionStoredWhileOfflineIsRestoredOnReconnect() throws Exception {
        CalmeniaStart.start();
        // Signing in after start stores a session while the monitor is running. The disconnect and
        // reconnect that follow make the monitor restore it.
        CalmeniaStart.signIn();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        StubServer.await(() -> FbSessionManager.facebook.isSessionValid() && FbSessionManager.getInstance().userStore.getUser() != null);
        // A successful restore clears wasDisconnected.
        assertFalse(ConnectionMonitor.getInstance().wasDisconnected);
    }

    /** The refresh tasks waiting in the monitor's queue. */
    private static int pendingRefreshes(ConnectionMonitor monitor) {
        MessageQueue queue = monitor.handler.getLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() == monitor.refreshTask) count++;
            }
        }
        return count;
    }

    @Test
    public void twoReconnectsLeaveOneRefreshPending() throws Exception {
        CalmeniaStart.startSignedInThenConnect();
        ConnectionMonitor monitor = ConnectionMonitor.getInstance();
        // After a signed-in start the monitor has one refresh queued.
        StubServer.await(() -> pendingRefreshes(monitor) == 1);
        int mark = StubServer.mark();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        // The reconnect triggers exactly one feed load and clears needsRefresh.
        StubServer.await(() -> !monitor.needsRefresh && StubServer.requests(mark, "graph.facebook.example", "/me/feed").size() == 1);
        Thread.sleep(300);
        // After the sleep there is still one queued refresh, not two, so the reconnect did not
        // queue another refresh on top of the existing one.
        assertEquals(1, pendingRefreshes(monitor));
    }

    @Test
    public void facebookButtonShowsTheNotificationsPopupAtIt() throws Exception {
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        ImageView button = ((MenuButtonView) service.buttonViews.get(service.registeredButtons.get("FACEBOOK"))).imageView;
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotifyPopup popup = service.popup;
        assertTrue(popup.popup.isShowing());
        assertEquals(View.VISIBLE, popup.pendingList.getVisibility());
        assertEquals(3, popup.pendingList.getChildCount());
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The popup's arrow is centered on the button's horizontal center on screen, to within 1
        // px.
        assertEquals(at[0] + button.getWidth() / 2, popup.arrow.getLeft() + popup.arrow.getWidth() / 2, 1);

        // Two identical notifyEvent(9, 0) calls add no pending rows; the list stays at three.
        service.notifyEvent(9, 0);
        service.notifyEvent(9, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, popup.pendingList.getChildCount());
        // A touch at y = -5, above the popup's content, dismisses the popup.
        Windows.touch(popup.popup.getContentView().getRootView(), MotionEvent.ACTION_DOWN, 5, -5);
        assertFalse(popup.popup.isShowing());
    }

    @Test
    public void popupSectionsAreRefilledFromTheLoadedLists() throws Exception {
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        shadowOf(Looper.getMainLooper()).idle();
        NotifyPopup popup = service.popup;
        assertEquals(3, popup.feedItems.size());
        // The expected day is formatted from the post's time with the dd-MMM-yyyy pattern in the
        // default time zone.
        String day = new SimpleDateFormat("dd-MMM-yyyy").format(Date.from(Instant.parse("2026-12-14T09:30:00Z")));
        assertEquals("Sam Ortiz, " + day + ": Back from the coast: three days of rain, one hour of sun, and it was worth it.",
                ((TextView) popup.feedList.getChildAt(0)).getText().toString());
        assertEquals("Sam Ortiz commented on your photo.", ((TextView) popup.pendingList.getChildAt(0)).getText().toString());
        // After this start the photos section is visible with two photos while the feed section is
        // hidden.
        assertEquals(2, popup.photoList.getChildCount());
        assertEquals(View.VISIBLE, popup.photoList.getVisibility());
        assertEquals(View.INVISIBLE, popup.feedList.getVisibility());

        // A handler message with arg1 0 and arg2 3 rebuilds the photos section from
        // FbLogin.photos, so the added slot makes three.
        FbLogin.photos.add(new ImageSlot("x", new ImageView(app)));
        popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, popup.photoList.getChildCount());
        // With arg2 4 and "NEW MESSAGES" as obj, the popup shows its title section with the title
        // "Messages".
        popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 4, "NEW MESSAGES"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Messages", popup.title.getText().toString());
        assertEquals(View.VISIBLE, popup.titleSection.getVisibility());
    }
}
