/*
 * Checks how CalmeniaStart.start wires the service together and how the service reacts to touches,
 * using Robolectric shadows and a stub server. One test lists what start creates and registers:
 * windows, buttons, swipe listeners, the connectivity receiver, the monitor thread and the page
 * icon. One follows the theme image zips that are fetched per screen size and density and then
 * read through FeedItem.loadBitmap. One drives the page flipper with vertical swipes and ends edit
 * mode with a touch. The swipe and shows helpers are package-visible so FacebookPagesTest can
 * reuse them.
 */
package com.calmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.images.ImageSlot;
import com.calmenia.menu.Config;
import com.calmenia.menu.ConnectionMonitor;
import com.calmenia.menu.LoadState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostRunner;
import testsupport.StubServer;
import testsupport.Windows;

@RunWith(HostRunner.class)
public class InAppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends down, move and up through Windows.touch, with the up at the move's end point, so a
     * listener sees one straight move from the start point to the end point.
     */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        Windows.touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        Windows.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Windows.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Compares pixels with Bitmap.sameAs rather than identity, so a bitmap loaded a second time
     * still matches. The view's drawable must be a BitmapDrawable or the cast throws.
     */
    static boolean shows(android.widget.ImageView view, Bitmap expected) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    @Test
    public void startCreatesAndJoinsItsParts() throws Exception {
        InAppService service = CalmeniaStart.start();
        assertTrue(Windows.all().contains(service.root));
        assertTrue(Windows.all().contains(service.smallIconView));
        assertEquals(10, service.buttonViews.size());
        assertTrue(shadowOf(service.pageFlipper).getOnTouchListener() instanceof ViewSwipeListener);
        assertTrue(shadowOf(service.newsfeedFlipper).getOnTouchListener() instanceof FacebookNewsfeedSwipeListener);
        assertTrue(shadowOf(service.messagesFlipper).getOnTouchListener() instanceof FacebookMessagesSwipeListener);
        assertTrue(shadowOf(service.notificationsFlipper).getOnTouchListener() instanceof FacebookNotificationsSwipeListener);
        assertSame(service, FbSessionManager.getInstance().serviceRef.get());
        // The widget placer and the icon loader are one object, so state set through either is
        // seen by both.
        assertSame(service.widgetPlacer, service.iconLoader);
        assertTrue(shadowOf(app).hasReceiverForIntent(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)));
        assertNotNull(ConnectionMonitor.getInstance());
        assertTrue(ConnectionMonitor.getInstance().isAlive());
        // Right after start the home page is displayed, so its icon is shown and the Facebook one
        // is not.
        assertTrue(shows(service.pageIcon, FeedItem.loadBitmap(service, "page_home", false)));
        assertFalse(shows(service.pageIcon, FeedItem.loadBitmap(service, "page_facebook", false)));
    }

    @Test
    public void themeImagesAreFetchedOnceForTheScreenAndUnpackedWhereTheyAreRead() throws Exception {
        int mark = StubServer.mark();
        InAppService service = CalmeniaStart.start();
        List<JSONObject> fetched = new ArrayList<>();
        for (String name : new String[] {"general1", "general2", "general3", "port", "icons"}) {
            // The default test screen maps to the normal/hdpi theme folder, and each of the five
            // zips is requested once.
            fetched.addAll(StubServer.requests(mark, "images.calmenia.example", "/themes/normal/hdpi/" + name + ".zip"));
        }
        assertEquals(5, fetched.size());
        assertNotNull(FeedItem.loadBitmap(service, "little_m", false));
        // The flag changes where a name is looked up: phone_bg loads with true but gives null with
        // false. An unknown name gives null rather than an exception.
        assertNotNull(FeedItem.loadBitmap(service, "phone_bg", true));
        assertNull(FeedItem.loadBitmap(service, "phone_bg", false));
        assertNull(FeedItem.loadBitmap(service, "no_such_image", false));

        Handler handler = new Handler(Looper.getMainLooper());
        for (String qualifiers : new String[] {"large-mdpi", "xlarge-xhdpi", "normal-xxhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // Resetting the download state lets startDownload run again for the new qualifiers. It
            // is called twice to show that the second call adds no request.
            Config.downloadState = LoadState.Not_Started;
            int before = StubServer.mark();
            ImageSlot.startDownload(app, handler);
            ImageSlot.startDownload(app, handler);
            // Qualifiers such as "large-mdpi" become the folder "large/mdpi" on the image host.
            String folder = qualifiers.replace("-", "/");
            StubServer.await(() -> StubServer.requests(before, "images.calmenia.example",
                    "/themes/" + folder + "/icons.zip").size() == 1);
            // The main looper is advanced 500 ms before port.zip is counted, so any work the
            // download posted to the handler within that time has run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(1, StubServer.requests(before, "images.calmenia.example", "/themes/" + folder + "/port.zip").size());
        }
    }

    @Test
    public void verticalSwipesFlipPagesAndATouchEndsEditMode() throws Exception {
        InAppService service = CalmeniaStart.start();
        // A 10 px upward move leaves the page alone, while a 16 px one flips to the Facebook page
        // and swaps the page icon.
        swipe(service.root, 160, 300, 160, 290);
        assertEquals(0, service.pageFlipper.getDisplayedChild());
        swipe(service.root, 160, 300, 160, 284);
        assertEquals(1, service.pageFlipper.getDisplayedChild());
        assertTrue(shows(service.pageIcon, FeedItem.loadBitmap(service, "page_facebook", false)));
        // On the page flipper itself, a 16 px downward move goes back to the home page, and a
        // further 15 px move there leaves it on page 0.
        swipe(service.pageFlipper, 160, 100, 160, 116);
        assertEquals(0, service.pageFlipper.getDisplayedChild());
        swipe(service.pageFlipper, 160, 100, 160, 115);
        assertEquals(0, service.pageFlipper.getDisplayedChild());
        assertTrue(shows(service.pageIcon, FeedItem.loadBitmap(service, "page_home", false)));

        service.enterEditMode();
        assertTrue(service.editMode);
        // Only a down event is sent. editMode is checked after idling the main looper, so any work
        // the touch posted has run first.
        Windows.touch(service.root, MotionEvent.ACTION_DOWN, 160, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.editMode);
    }
}
