/*
 * Exercises the Facebook pages of the in-app service against a stub server. The tests cover a
 * signed-in start that restores and refreshes the stored session and loads the user, feed and
 * notifications, and the swipes on the newsfeed, messages and notifications flippers. Each test
 * starts the service through CalmeniaStart and takes a StubServer mark first, so request counts
 * only cover calls made after that point. Swipes go through InAppServiceTest.swipe. Their effects
 * are checked in three places: the flippers' displayed children, the analytics requests the stub
 * server receives, and the lines appended to actions.log in the app's files directory.
 */
package com.calmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.menu.ConnectionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostRunner;
import testsupport.StubServer;

@RunWith(HostRunner.class)
public class FacebookPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every swipe starts at (150, 150) and ends offset by dx and dy, so only the sizes and signs
     * of the two offsets decide which flipper reacts and which way.
     */
    private static void swipe(View view, float dx, float dy) {
        InAppServiceTest.swipe(view, 150, 150, 150 + dx, 150 + dy);
    }

    private static String caption(FeedItem item) {
        return item.captionView.getText().toString();
    }

    /**
     * Reads the whole log again on each call, so a test sees every line written so far, oldest
     * first.
     */
    private List<String> loggedActions() throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "actions.log").toPath());
    }

    @Test
    public void storedSessionIsRestoredAndReconnectingLoadsUserFeedAndNotifications() throws Exception {
        int mark = StubServer.mark();
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        assertEquals("Dana Reed", FbSessionManager.getInstance().userStore.getUser().name);
        assertEquals("Dana Reed", service.userView.getText().toString());
        assertEquals("refreshed-token", FbSessionManager.facebook.getAccessToken());
        // Exactly one token request shows the stored token was refreshed once during the connect,
        // not once per load.
        assertEquals(1, StubServer.requests(mark, "graph.facebook.example", "/oauth/access_token").size());
        assertEquals("Sam Ortiz", ((TextView) ((android.view.ViewGroup) service.newsfeedFlipper.getChildAt(0)).getChildAt(0)).getText());
        assertEquals("Lee Park invited you to Bakery opening.", caption(service.notificationItems[1]));
        assertEquals(2, service.messagesFlipper.getChildCount());
        assertEquals("12", service.likeCountView.getText().toString());
        assertEquals(View.INVISIBLE, service.commentCountView.getVisibility());

        // Keeps the stored user URI so the user reloaded after the simulated restart can be
        // compared with it.
        String stored = InAppService.preferences.getString("USER_BM_URI", "");
        CalmeniaStart.freshProcess();
        // freshProcess clears the manager's state, so the service reference is set again before
        // the monitor starts. The monitor then reloads the user off the test thread, which is why
        // the next step polls instead of asserting at once.
        FbSessionManager.getInstance().serviceRef = new java.lang.ref.WeakReference(service);
        ConnectionMonitor restart = new ConnectionMonitor(app);
        restart.start();
        StubServer.await(() -> FbSessionManager.getInstance().userStore.getUser() != null);
        assertEquals("dana.reed@mail.example", FbSessionManager.getInstance().userStore.getUser().mail);
        // Equal URIs show that the user read back after the restart is the one saved before it.
        assertEquals(stored, FbSessionManager.getInstance().userStore.getUser().toUri());
    }

    @Test
    public void startingOnlineWithAStoredSessionLoadsTheFeedOnce() throws Exception {
        int mark = StubServer.mark();
        CalmeniaStart.signIn();
        InAppService service = CalmeniaStart.start();
        // Loading runs in the background, so the test waits until both lists hold three items
        // before reading the second feed entry.
        StubServer.await(() -> service.newsfeedItems.length == 3 && service.notificationItems.length == 3);
        assertEquals("Lee Park", ((TextView) ((android.view.ViewGroup) service.newsfeedFlipper.getChildAt(1)).getChildAt(0)).getText());
        // A single feed request shows that starting online with a stored session loads the feed
        // only once.
        assertEquals(1, StubServer.requests(mark, "graph.facebook.example", "/me/feed").size());
    }

    @Test
    public void newsfeedSwipesShowPostsWithTheirCountsAndAreTrackedAndLogged() throws Exception {
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        int mark = StubServer.mark();
        // A 16 px move left with 15 px down counts as horizontal, so the newsfeed advances to its
        // second post instead of the outer Facebook flipper changing page.
        swipe(service.newsfeedFlipper, -16, 15);
        assertEquals(1, service.newsfeedFlipper.getDisplayedChild());
        // The second post's caption is longer than the limit, so it is cut to exactly
        // CAPTION_LIMIT characters ending in "...", as shortenCaption does.
        assertEquals(FbSessionManager.CAPTION_LIMIT, caption(service.newsfeedItems[1]).length());
        assertTrue(caption(service.newsfeedItems[1]).endsWith("the se..."));
        // The count views follow the displayed post. On this post the like count is hidden and the
        // comment count reads 4, the reverse of the first post.
        assertEquals(View.INVISIBLE, service.likeCountView.getVisibility());
        assertEquals("4", service.commentCountView.getText().toString());
        assertEquals(1, service.pageIndicator.current);
        // With equal offsets of 16 the move still counts as horizontal, and it goes back to the
        // first post.
        swipe(service.newsfeedFlipper, 16, 16);
        assertEquals(0, service.newsfeedFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, service.likeCountView.getVisibility());
        service.likeIcon.performClick();
        assertEquals("https://www.facebook.com/100001_501", shadowOf(app).getNextStartedActivity().getDataString());
        // Here the vertical offset is the larger, so the outer Facebook flipper moves to its
        // second page instead.
        swipe(service.newsfeedFlipper, 5, -16);
        assertEquals(1, service.facebookFlipper.getDisplayedChild());
        // Analytics events are sent asynchronously, so the test polls until both swipe events have
        // reached the stub server before reading the first one's label.
        StubServer.await(() -> StubServer.requests(mark, "t.analytics.example", "/sb", "ev").size() == 2);
        assertEquals("Swipe on Facebook Newsfeed",
                StubServer.requests(mark, "t.analytics.example", "/sb", "ev").get(0).getJSONObject("query").getJSONArray("st").getString(0));
        assertEquals(2, loggedActions().size());
        assertTrue(loggedActions().get(0).endsWith(" 1 2"));
    }

    /**
     * The bound is strict: a 25 px move leaves the flipper alone and a 26 px move flips it, and
     * the same size of move drives the vertical flips below.
     */
    @Test
    public void messagesAndNotificationsNeedMoreThan25Pixels() throws Exception {
        InAppService service = CalmeniaStart.startSignedInThenConnect();
        swipe(service.messagesFlipper, -25, 0);
        assertEquals(0, service.messagesFlipper.getDisplayedChild());
        swipe(service.messagesFlipper, -26, 0);
        assertEquals(1, service.messagesFlipper.getDisplayedChild());
        swipe(service.messagesFlipper, 0, 26);
        assertEquals(2, service.facebookFlipper.getDisplayedChild());

        // A 26 px move right on the notifications flipper shows its third item, child 2.
        swipe(service.notificationsFlipper, 26, 0);
        assertEquals(2, service.notificationsFlipper.getDisplayedChild());
        assertEquals("Ana Silva likes your post.", caption(service.notificationItems[2]));
        // A 26 px move up takes the outer Facebook flipper back to page 0.
        swipe(service.notificationsFlipper, 0, -26);
        assertEquals(0, service.facebookFlipper.getDisplayedChild());
        assertTrue(loggedActions().get(0).endsWith(" 1 3"));
        assertTrue(loggedActions().get(1).endsWith(" 1 4"));
    }
}
