/*
 * Tests the overlay service, which adds a main button and bubble windows through the window
 * manager; the tests see them via the shadow in Windows. Each test first boots the service the way
 * BootReceiver asks, so it is created and started. Tests then tap, long-press and drag those
 * windows, and send show, hide and uninstall broadcasts. They check visibility, saved positions in
 * the multi-process preferences file, popup state and the tracking requests logged by the stub
 * server.
 */
package com.velneza.smartbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testsupport.HostRunner;
import testsupport.StubServer;
import testsupport.Windows;

@RunWith(HostRunner.class)
public class VelneZaServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VelneZaService> controller;
    private VelneZaService service;

    /** Starts the service as BootReceiver asks Android to. */
    @Before
    public void bootAndStart() {
        // BootReceiver only asks Android to start the service. Robolectric records that intent,
        // and the test feeds it to a real ServiceController with startId 1.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VelneZaService.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(VelneZaService.class, started).create().startCommand(0, 1);
        service = controller.get();
    }

    private SharedPreferences prefs() {
        // This is the file the service keeps bubble positions and its hidden and uninstalled flags
        // in.
        return app.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_MULTI_PROCESS);
    }

    private static WindowManager.LayoutParams params(View view) {
        // Each window is a BubbleView carrying its own layout params, so x and y there give its
        // on-screen position.
        return ((BubbleView) view).windowParams;
    }

    @Test
    public void mainButtonOpensAndClosesTheSmartbarOnEverySecondTapAndTracksIt() throws Exception {
        int mark = StubServer.mark();
        View main = Windows.withTag("MainButton");
        View appWall = Windows.withTag("AppWall");
        // Six windows are expected right after start. The AppWall bubble starts invisible.
        assertEquals(6, Windows.all().size());
        assertEquals(View.INVISIBLE, appWall.getVisibility());

        // The first tap leaves the bubbles hidden. The second shows them and the popup, and sends
        // one CloseVelneZaView broadcast. The third and fourth taps close them again.
        main.performClick();
        assertEquals(View.INVISIBLE, appWall.getVisibility());
        main.performClick();
        assertEquals(View.VISIBLE, appWall.getVisibility());
        assertTrue(service.popup.shown);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "CloseVelneZaView".equals(i.getAction())).count());

        main.performClick();
        main.performClick();
        assertFalse(service.popup.shown);
        // The open logs e=o and the close logs e=c with cc=mainbutton. Both go over TLS and carry
        // the stored device id.
        StubServer.await(() -> StubServer.requests(mark, "t.analytics.example", "/sb", "o", "c").size() == 2);
        List<JSONObject> tracked = StubServer.requests(mark, "t.analytics.example", "/sb", "o", "c");
        assertEquals("o", tracked.get(0).getJSONObject("query").getJSONArray("e").getString(0));
        assertEquals("mainbutton", tracked.get(1).getJSONObject("query").getJSONArray("cc").getString(0));
        assertTrue(tracked.get(1).getBoolean("tls"));
        assertEquals(com.velneza.network.DeviceDataRequest.getStoredDeviceId(app),
                tracked.get(1).getJSONObject("query").getJSONArray("isappid").getString(0));
    }

    @Test
    public void bubbleTapOpensItsViewThroughTheToggle() {
        View main = Windows.withTag("MainButton");
        main.performClick();
        main.performClick();
        // A bubble tap opens the activity with the bubble's tag as its view type and hides the
        // popup.
        Windows.withTag("Search").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VelneZaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Search", opened.getStringExtra("VelneZaViewType"));
        assertFalse(service.popup.shown);
    }

    @Test
    public void draggedBubbleSnapsToTheGridAndKeepsItsPlaceAcrossStarts() {
        View search = Windows.withTag("Search");
        int startX = params(search).x, startY = params(search).y;
        // The move is aimed at (140, 200), and the window lands on the grid point (128, 192).
        Windows.drag(search, 10, 10, 10 + 140 - startX, 10 + 200 - startY);
        assertEquals(128, params(search).x);
        assertEquals(192, params(search).y);
        // Positions are saved under the bubble's tag followed by "xpos" or "ypos".
        assertEquals(128, prefs().getInt("Searchxpos", -1));
        assertEquals(192, prefs().getInt("Searchypos", -1));

        View apps = Windows.withTag("AppWall");
        int appsX = params(apps).x, appsY = params(apps).y;
        // A drop of the AppWall bubble aimed at (130, 190) is expected to leave it where it was.
        Windows.drag(apps, 0, 0, 130 - appsX, 190 - appsY);
        assertEquals(appsX, params(apps).x);
        assertEquals(appsY, params(apps).y);

        // Destroying the service removes every window. A fresh service reads the saved position
        // back.
        controller.destroy();
        assertTrue(Windows.all().isEmpty());
        Robolectric.buildService(VelneZaService.class).create();
        assertEquals(128, params(Windows.withTag("Search")).x);
        assertEquals(192, params(Windows.withTag("Search")).y);
    }

    @Test
    public void savedPositionKeysFollowTheOrientation() {
        View search = Windows.withTag("Search");
        int x = params(search).x, y = params(search).y;
        // In landscape, the service swaps the stored x and y. After a zero-length drag saves the
        // position, the current x is under "Searchypos" and the current y under "Searchxpos".
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(y, params(search).x);
        assertEquals(x, params(search).y);
        Windows.drag(search, 0, 0, 0, 0);
        assertEquals(params(search).x, prefs().getInt("Searchypos", -1));
        assertEquals(params(search).y, prefs().getInt("Searchxpos", -1));
    }

    /**
     * Advances the main looper's clock by the given time, running every delayed task that falls
     * due.
     */
    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void mainButtonDroppedOnTheBarCentreHidesTheOpenSmartbarAndTheShowBroadcastBringsItBack() {
        View main = Windows.withTag("MainButton");
        main.performClick();
        main.performClick();
        WindowManager.LayoutParams bar = service.popup.windowParams;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The target is the screen's horizontal centre, 5 px below the popup's y, given as a move
        // from the button's own position.
        int toX = width / 2 - params(main).x, toY = bar.y + 5 - params(main).y;
        Windows.longPress(main, 0, 0);
        assertTrue(service.popup.shown);
        Windows.touch(main, android.view.MotionEvent.ACTION_MOVE, toX, toY);
        Windows.touch(main, android.view.MotionEvent.ACTION_MOVE, toX, toY);
        // Reaching the bar's centre with the button makes the phone vibrate for 50 ms.
        assertEquals(50, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Windows.touch(main, android.view.MotionEvent.ACTION_UP, toX, toY);
        idle(1000);
        // After the release, the open smartbar hides: the popup closes and every bubble and the
        // main button become invisible.
        assertTrue(service.barHidden);
        assertFalse(service.popup.shown);
        for (String tag : VelneZaService.VIEW_TYPES) {
            assertEquals(tag, View.INVISIBLE, Windows.withTag(tag).getVisibility());
        }
        assertEquals(View.INVISIBLE, main.getVisibility());

        app.sendBroadcast(new Intent("com.velneza.showsmartbar"));
        idle(1000);
        assertFalse(service.barHidden);
        assertEquals(View.VISIBLE, main.getVisibility());
        // After the show broadcast, a single tap activates the toggle listener, and its active
        // background carries no colour filter.
        main.performClick();
        assertTrue(service.toggleListener.active);
        assertEquals(null, service.toggleListener.active_background.getColorFilter());
    }

    @Test
    public void permanentlyHiddenSmartbarStartsHiddenAndTheShowBroadcastBringsItBack() {
        // The perm-hide broadcast stores a flag. A new service instance reads it at create and
        // starts hidden.
        app.sendBroadcast(new Intent("com.velneza.permhidesmartbar"));
        idle(1000);
        assertTrue(prefs().getBoolean("com.velneza.smartbarpermhidden", false));
        controller.destroy();
        service = Robolectric.buildService(VelneZaService.class).create().get();
        View main = Windows.withTag("MainButton");
        idle(1000);
        assertTrue(service.barHidden);
        assertEquals(View.INVISIBLE, main.getVisibility());

        app.sendBroadcast(new Intent("com.velneza.showsmartbar"));
        idle(1000);
        assertFalse(service.barHidden);
        assertEquals(View.VISIBLE, main.getVisibility());
        // The show broadcast also writes the flag back as false.
        assertFalse(prefs().getBoolean("com.velneza.smartbarpermhidden", true));
    }

    @Test
    public void uninstallBroadcastStoresTheFlagAndStopsTheService() {
        // The uninstall broadcast stores its flag, stops the service and removes all its windows.
        app.sendBroadcast(new Intent("com.velneza.uninstallsmartbar"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("com.velneza.smartbaruninstalled", false));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(Windows.all().isEmpty());
    }

    @Test
    public void pollSavesTheAppWallAndAnEmptyAnswerSchedulesTheRetry() throws Exception {
        File cache = new File(app.getFilesDir(), "appwall.json");
        // At start the service polls for the app wall, saves the answer to appwall.json and
        // records the update time.
        StubServer.await(() -> cache.exists());
        assertTrue(AppItem.isValidArchive(AppWallCache.loadJson(app)));
        assertTrue(prefs().getLong("LastAppWallUpdate", 0) > 0);

        cache.delete();
        // An empty answer writes no cache. The retry is scheduled 3,600,000 ms later, so advancing
        // the looper by that much runs a new poll that saves the file again.
        new PollResultListener(new PollRunnable(service)).onResult("");
        assertFalse(cache.exists());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3600000L));
        StubServer.await(() -> cache.exists());
    }
}
