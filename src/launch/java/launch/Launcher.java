/*
 * Drives the app through a scripted session under Robolectric and saves what is on screen as PNG
 * files. The single start method sends the boot-time broadcasts, builds the smartbar service from
 * the intent they start, drags and clicks its windows, and opens each activity view type. It then
 * starts the overlay service with a stored Facebook token and swipes, clicks and adds a widget
 * through it. Between steps, idle advances the paused main looper while real time passes for
 * background threads. touch and swipe feed synthetic events into a window, windows lists what the
 * shadow window manager holds, and overlay composes those windows into one screen image that write
 * saves.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;
import com.calmenia.MenuButtonView;
import com.calmenia.UpdateStatusActivity;
import com.calmenia.status.StatusEntry;
import com.calmenia.status.StatusItem;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.velneza.smartbar.VelneZaActivity;
import com.velneza.smartbar.VelneZaService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.HostRunner;

/**
 * Starts the program under Robolectric the way Android would, not a test: it creates and starts
 * the services, sends the broadcasts Android sends, opens the activity, and writes what is on the
 * screen to PNG files under target/screens. Run it with the README's start command while the stub
 * server runs.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    /**
     * The application Robolectric created for this run; every broadcast, service and system lookup
     * below goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Relative to the working directory, so the pictures land under target/screens of wherever the
     * run is started.
     */
    private final File screens = new File("target/screens");

    /**
     * The whole scripted session is this one JUnit method, so the runner executes it once from top
     * to bottom.
     */
    @Test
    public void start() throws Exception {
        // Android's native runtime is set up before any app thread runs; Robolectric sets its
        // own up on the first file decode, which must not be one of the app's background threads.
        BitmapFactory.decodeFile("stubs/data/images/general1/facebook_s.png");
        // Must run before the first write, because FileOutputStream fails when the directory does
        // not exist.
        screens.mkdirs();
        // Setting the package limits delivery to this app's receivers; the referrer text comes
        // from the referrer system property when one is given.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        referrer.putExtra("referrer", System.getProperty("referrer", "utm_source=launcher&utm_campaign=first%20start"));
        app.sendBroadcast(referrer);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Gives the receivers of both broadcasts time to act, including the service start that the
        // next step reads back.
        idle(3000);

        // Robolectric only records startService calls, so the recorded intent is taken here and
        // the service is built and driven by hand.
        Intent started = shadowOf(app).getNextStartedService();
        // create then startCommand with flags 0 and start id 1 follows the order Android itself
        // uses for a started service.
        Robolectric.buildService(VelneZaService.class, started).create().startCommand(0, 1);
        idle(500);
        overlay("smartbar-closed");
        // The main button's window is found by its tag; a missing window stops the run with an
        // exception.
        View mainButton = findWindow("MainButton");
        mainButton.performClick();
        mainButton.performClick();
        idle(1000);
        overlay("smartbar-open");

        // A long press on the main button, dragged onto the middle of the bottom bar, hides the
        // smartbar; the show broadcast brings it back.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainButton.getLayoutParams();
        int startX = params.x, startY = params.y;
        touch(mainButton, MotionEvent.ACTION_DOWN, 0, 0);
        // The finger stays down for longer than the platform's long-press timeout before it moves,
        // so the gesture counts as a long press and drag.
        idle(800);
        touch(mainButton, MotionEvent.ACTION_MOVE, width / 2 - startX, height - 20 - startY);
        // A second move 2 pixels further right keeps the finger over the bar's middle while the
        // drop frame is captured, and the finger lifts back at the middle.
        touch(mainButton, MotionEvent.ACTION_MOVE, width / 2 + 2 - startX, height - 20 - startY);
        overlay("smartbar-drop");
        touch(mainButton, MotionEvent.ACTION_UP, width / 2 - startX, height - 20 - startY);
        idle(1000);
        overlay("smartbar-hidden");
        // This broadcast has no package set, so every registered receiver for the action may get
        // it.
        app.sendBroadcast(new Intent("com.velneza.showsmartbar"));
        idle(1000);
        overlay("smartbar-shown");

        // Each view type gets a fresh activity that is fully set up, captured from its decor view,
        // then finished and torn down so the next one does not share state with it.
        for (String viewType : new String[] {"AppWall", "Search", "Utilities", "Settings"}) {
            Intent intent = new Intent(app, VelneZaActivity.class).putExtra("VelneZaViewType", viewType);
            ActivityController<VelneZaActivity> activity = Robolectric.buildActivity(VelneZaActivity.class, intent).setup();
            idle(2000);
            // Passing no bitmap makes write draw the given view itself.
            write("activity-" + viewType, activity.get().getWindow().getDecorView(), null);
            activity.get().finish();
            activity.pause().stop().destroy();
        }
        idle(1000);

        // The overlay service, signed in to Facebook earlier, starts with the network up.
        Facebook facebook = new Facebook(FbSessionManager.APP_ID);
        facebook.setAccessToken("launcher-token");
        SessionStore.save(facebook, app);
        // get returns the service object, whose public fields (buttonViews, registeredButtons) the
        // steps below read directly.
        InAppService calmenia = Robolectric.buildService(InAppService.class).create().startCommand(0, 1).get();
        // The longer wait leaves room for the connection monitor's loads and for any theme image
        // download to finish on background threads.
        idle(5000);
        overlay("calmenia-home");
        // The overlay's page view is the window whose width is MATCH_PARENT.
        View pages = fullScreenWindow();
        // A vertical swipe upward by 200 pixels; the later swipes move mostly left (x 200 to 60
        // with 10 pixels of drift) or mostly up (y 200 to 140).
        swipe(pages, 160, 300, 160, 100);
        idle(1000);
        overlay("calmenia-facebook-feed");
        swipe(pages, 200, 200, 60, 210);
        idle(1000);
        overlay("calmenia-facebook");
        swipe(pages, 200, 200, 60, 210);
        idle(1000);
        overlay("calmenia-facebook-counts");
        swipe(pages, 160, 200, 165, 140);
        idle(1000);
        swipe(pages, 200, 200, 140, 205);
        idle(1000);
        overlay("calmenia-facebook-photos");
        swipe(pages, 160, 200, 165, 140);
        idle(1000);
        overlay("calmenia-facebook-notifications");

        // The menu's FACEBOOK button opens the notification popup at the button; a tap outside
        // the popup closes it.
        ((MenuButtonView) calmenia.buttonViews.get(calmenia.registeredButtons.get("FACEBOOK"))).imageView.performClick();
        idle(1000);
        overlay("calmenia-notification-popup");
        // The last window in the list is the most recently added one, taken here as the popup.
        java.util.List<View> shown = windows();
        // The point (10, -10) lies above the window's top edge, outside the popup.
        touch(shown.get(shown.size() - 1), MotionEvent.ACTION_DOWN, 10, -10);
        idle(500);

        // A widget provider installed on the host; the user taps ADD, then the placed widget.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.android.deskclock", "com.android.deskclock.AnalogClock");
        clock.label = "Clock";
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(clock);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        shadowOf(InAppService.appWidgetHost).setAppWidgetIdToAllocate(1);
        ((MenuButtonView) calmenia.buttonViews.get(calmenia.registeredButtons.get("ADD"))).imageView.performClick();
        idle(500);
        // Every grid cell flagged as a widget is clicked, in the Hashtable's iteration order.
        for (Object item : calmenia.buttonViews.values()) {
            if (((MenuButtonView) item).isWidget) ((MenuButtonView) item).imageView.performClick();
        }
        idle(1000);
        overlay("calmenia-widget");

        // Two status items: one with a real entry, and one whose only entry has empty name and
        // text. The raw ArrayList goes into the intent as a Serializable extra.
        ArrayList items = new ArrayList();
        ArrayList entries = new ArrayList();
        entries.add(new StatusEntry("Dana Reed", "Off to the coast for the weekend."));
        items.add(new StatusItem("1", "Dana Reed", "Status", "", entries, 0));
        ArrayList empty = new ArrayList();
        empty.add(new StatusEntry("", ""));
        items.add(new StatusItem("2", "Sam Ortiz", "Three days of rain, one hour of sun.", "", empty, 0));
        Intent status = new Intent(app, UpdateStatusActivity.class).putExtra(UpdateStatusActivity.EXTRA_ITEMS, items);
        ActivityController<UpdateStatusActivity> statusList = Robolectric.buildActivity(UpdateStatusActivity.class, status).setup();
        idle(500);
        write("activity-UpdateStatus", statusList.get().getWindow().getDecorView(), null);
        System.out.println("Stub server log: stubs/requests.log");
    }

    /** Runs the main looper for a while, letting background tasks finish. */
    static void idle(long millis) throws InterruptedException {
        // The loop is bounded by wall-clock time, not looper time. Each pass moves the main
        // looper's clock 50 ms forward and runs what is due, then sleeps 20 ms of real time so
        // background threads progress; idle(1000) therefore makes at most 50 passes and advances
        // the looper by up to 2.5 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Matches the window's tag exactly and returns the first match in the order the windows were
     * added.
     */
    private View findWindow(String tag) {
        for (View view : windows()) {
            if (tag.equals(view.getTag())) return view;
        }
        throw new IllegalStateException("no window " + tag);
    }

    /**
     * Returns the first window in added order whose layout width is MATCH_PARENT, and fails loudly
     * when there is none.
     */
    private View fullScreenWindow() {
        for (View view : windows()) {
            if (view.getLayoutParams().width == WindowManager.LayoutParams.MATCH_PARENT) return view;
        }
        throw new IllegalStateException("no full-screen window");
    }

    /**
     * Down time and event time are the same instant and the meta state is 0; the event is recycled
     * once the view has handled it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (fromX, fromY), moved to (toX, toY) and lifted there. */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time and are spaced 50 ms apart in event time (0, 50,
        // 100), and the lift happens at the point the move ended on.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{fromX, fromY}, {toX, toY}, {toX, toY}};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The shadow of the window manager keeps every view added through addView, and this returns
     * them in that order.
     */
    private java.util.List<View> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return shadow.getViews();
    }

    /** Draws every visible overlay window at its place on one screen-sized picture. */
    void overlay(String name) throws IOException {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The dark grey background shows wherever no window covers the screen.
        canvas.drawColor(Color.DKGRAY);
        for (View view : windows()) {
            if (view.getVisibility() != View.VISIBLE) continue;
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // save and restore bracket each window, so one window's translation does not shift the
            // next.
            canvas.save();
            // Only the exact TOP|LEFT gravity is placed at its x, y offsets; any other gravity is
            // treated as centred and shifted by x, y. A 100-pixel-wide window with x 0 on a
            // 360-pixel screen starts at (360 - 100) / 2 = 130.
            if (params.gravity == (Gravity.TOP | Gravity.LEFT)) {
                canvas.translate(params.x, params.y);
            } else {
                canvas.translate((width - view.getWidth()) / 2 + params.x, (height - view.getHeight()) / 2 + params.y);
            }
            view.draw(canvas);
            canvas.restore();
        }
        write(name, null, screen);
    }

    void write(String name, View view, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            // A view not yet laid out can have zero size, and createBitmap rejects a zero
            // dimension, so each side is at least 1 pixel.
            bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        File file = new File(screens, name + ".png");
        // PNG is lossless, so the quality argument has no effect; the try block closes the stream
        // even when compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getAbsolutePath());
    }
}
