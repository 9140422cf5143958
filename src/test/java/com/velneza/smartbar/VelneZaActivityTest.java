/*
 * Exercises the overlay activity in each of its four view types (AppWall, Search, Utilities and
 * Settings), chosen by the "VelneZaViewType" extra. Each test builds the activity fully through
 * Robolectric, drives its views directly, and checks started activities, sent broadcasts, and
 * app-wall or analytics requests logged by the stub server after a mark. Waits go through
 * StubServer.await, which keeps idling the main looper so callbacks posted by network results get
 * to run. Many checks read package-visible fields of the activity, such as its adapters, flags and
 * views, rather than the screen.
 */
package com.velneza.smartbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velneza.smartbar.toggle.BluetoothToggle;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.HostRunner;
import testsupport.StubServer;

@RunWith(HostRunner.class)
public class VelneZaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume and makes the activity visible, so layout and posted
     * work can happen before the test touches any view.
     */
    private ActivityController<VelneZaActivity> open(String viewType) {
        Intent intent = new Intent(app, VelneZaActivity.class).putExtra("VelneZaViewType", viewType);
        return Robolectric.buildActivity(VelneZaActivity.class, intent).setup();
    }

    /**
     * Scans every broadcast the application has sent and returns the first one with the given
     * action. Returns null if there is none, which the asserts use as "not sent".
     */
    private Intent broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    /**
     * The stub log keeps each query parameter as an array of values. For example,
     * {"query":{"e":["so"]}} read with key "e" gives "so".
     */
    private static String query(JSONObject request, String key) throws Exception {
        return request.getJSONObject("query").getJSONArray(key).getString(0);
    }

    /**
     * Depth-first search of the view tree for the first ListView. It is needed because the app
     * wall list sits somewhere under overlayView without a field of its own. Returns null when no
     * list is found.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void appWallListsTheServersPagesAndATapOpensTheItem() throws Exception {
        int mark = StubServer.mark();
        VelneZaActivity activity = open("AppWall").get();
        // The stub server's first app-wall page holds three items.
        StubServer.await(() -> activity.appListAdapter.getCount() == 3);
        assertTrue(StubServer.requests(mark, "t.adwall.example", "/aw").get(0).getBoolean("tls"));
        assertTrue(AppItem.isValidArchive(AppWallCache.loadJson(app)));
        // Position 2 is the third item. A null convertView makes the adapter build a fresh
        // AppTileView.
        AppTileView row = (AppTileView) activity.appListAdapter.getView(2, null, null);
        assertEquals("Pocket Chef", row.titleView.getText().toString());
        assertEquals("$0.99", row.buttonText.getText().toString());
        assertNotNull(row.iconView.getDrawable());

        ListView list = listIn(activity.overlayView);
        // Clicking row 2 starts a view of that item's URL. Position 3 lies past the adapter's
        // three items and must not be clickable.
        list.performItemClick(row, 2, 2);
        assertEquals("http://apps.example/pocketchef", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(list.getAdapter().isEnabled(3));

        // AbsListView keeps its scroll listener in a private field. The test reads it by
        // reflection so it can call the callbacks with chosen numbers.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The arguments are first visible, visible count and total. Here 2 + 2 = 4 reaches the
        // end, yet no load starts because the user has not scrolled by touch yet.
        scroll.onScroll(list, 2, 2, 4);
        assertFalse(activity.loadingMore);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // After a touch scroll, (0, 2, 4) is still short of the end, so no load starts. (2, 2, 4)
        // then reaches the end and sets loadingMore.
        scroll.onScroll(list, 0, 2, 4);
        assertFalse(activity.loadingMore);
        scroll.onScroll(list, 2, 2, 4);
        assertTrue(activity.loadingMore);
        // The second page adds two items, for five in all, and loadingMore clears once it has been
        // shown.
        StubServer.await(() -> activity.appListAdapter.getCount() == 5 && !activity.loadingMore);
        // This reaches the end again (4 + 2 = 6). The next page adds nothing and sets
        // allResultsLoaded, after which an end scroll starts no load.
        scroll.onScroll(list, 4, 2, 6);
        StubServer.await(() -> activity.allResultsLoaded);
        assertEquals(5, activity.appListAdapter.getCount());
        scroll.onScroll(list, 4, 2, 6);
        assertFalse(activity.loadingMore);
    }

    @Test
    public void appWallShowsTheCachedPageWhole() {
        // The prefix is 39 ASCII characters, so (1025 - 39) % 2 = 0 and no padding 'a' is added.
        // The 600 é's then fill bytes 39 to 1238, and the title must still come back whole from
        // the cache.
        String start = "{\"ArchiveId\": \"9\", \"Items\": [{\"Name\": \"";
        // byte 1024 falls inside one of the two-byte characters
        String name = "a".repeat((1025 - start.length()) % 2) + "\u00e9".repeat(600);
        AppWallCache.saveJson(app, start + name + "\", \"Description\": \"d\", \"AppStoreId\": \"com.example.n\", \"Icon\": \"\", \"Price\": \"Free\"}]}");
        VelneZaActivity activity = open("AppWall").get();
        assertEquals(name, ((AppTileView) activity.appListAdapter.getView(0, null, null)).titleView.getText().toString());
    }

    @Test
    public void badArchiveShowsTheErrorAndReloadLoadsAgain() {
        VelneZaActivity activity = open("AppWall").get();
        StubServer.await(() -> activity.appListAdapter.getCount() == 3);
        // An archive without ArchiveId is invalid, so the error view is placed in
        // primaryStatusLayout. The next archive has an item missing its fields, which parseArchive
        // rejects, so the adapter keeps its three items.
        activity.showResults("{\"Items\": []}");
        assertEquals(activity.primaryStatusLayout, activity.primaryErrorView.getParent());
        activity.showResults("{\"ArchiveId\": \"1\", \"Items\": [{\"Name\": \"x\"}]}");
        assertEquals(3, activity.appListAdapter.getCount());
        // Reload removes the error view and fetches the wall again, which brings back the three
        // items.
        assertTrue(activity.primaryReloadButton.performClick());
        assertNull(activity.primaryErrorView.getParent());
        StubServer.await(() -> activity.appListAdapter.getCount() == 3);
    }

    @Test
    public void archiveParsingRules() {
        // isValidArchive rejects null, an empty ArchiveId and text that is not JSON. parseArchive
        // turns a numeric ArchiveId into the string "5" and a missing Items into an empty list. An
        // item with an AppStoreId gets a store URL built from that id, and a single item missing
        // fields makes the whole result null.
        assertFalse(AppItem.isValidArchive(null));
        assertFalse(AppItem.isValidArchive("{\"ArchiveId\": \"\"}"));
        assertFalse(AppItem.isValidArchive("not json"));
        AppArchive archive = AppItem.parseArchive("{\"ArchiveId\": 5}");
        assertEquals("5", archive.archiveId);
        assertTrue(archive.items.isEmpty());
        AppArchive store = AppItem.parseArchive("{\"ArchiveId\": \"5\", \"Items\": [{\"Name\": \"n\", \"Description\": \"d\","
                + " \"AppStoreId\": \"com.example.n\", \"Icon\": \"\", \"Price\": \"Free\"}]}");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.n", ((AppItem) store.items.get(0)).url);
        assertNull(AppItem.parseArchive("{\"ArchiveId\": \"5\", \"Items\": [{\"Name\": \"n\"}]}"));
    }

    @Test
    public void searchShowsTheKeyboardAndRunsTheTypedQuery() throws Exception {
        int mark = StubServer.mark();
        VelneZaActivity activity = open("Search").get();
        // Focusing the search field is delayed, so 300 ms of looper time lets that happen before
        // focus is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.searchField.hasFocus());
        activity.searchField.setText("river maps");
        // The IME search action starts a web search with the typed text and logs an "se" event
        // whose "st" parameter holds the query.
        activity.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("river maps", search.getStringExtra(android.app.SearchManager.QUERY));
        StubServer.await(() -> StubServer.requests(mark, "t.analytics.example", "/sbu", "se").size() == 1);
        assertEquals("river maps", query(StubServer.requests(mark, "t.analytics.example", "/sbu", "se").get(0), "st"));
    }

    @Test
    public void utilitiesTogglesApplyTheNextStateAndAppsFallBackToTheStore() {
        VelneZaActivity activity = open("Utilities").get();
        // The activity's battery receiver copies the level, 42 here, into batteryLevel and into
        // the status drawable's level.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42);
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, activity.batteryLevel);
        assertEquals(42, activity.batteryStatus.getDrawable().getLevel());

        // The toggle's state follows the Bluetooth adapter, and each click flips the adapter: Off,
        // then On, then Off again.
        BluetoothToggle bluetooth = new BluetoothToggle(activity);
        assertEquals("Off", bluetooth.getState());
        bluetooth.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("On", bluetooth.getState());
        bluetooth.performClick();
        assertEquals("Off", bluetooth.getState());

        // The airplane toggle does not switch the mode itself; it opens the wireless settings
        // screen.
        new com.velneza.smartbar.toggle.AirplaneModeToggle(activity).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // For a package with no launch intent, the click opens its store page. Once the package is
        // installed and a launcher activity resolves, the click starts that package's activity
        // instead.
        new PackageLaunchClickListener("com.example.missing", null).onClick(activity.batteryStatus);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.missing",
                shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.present";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.present");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.example.present";
            activityInfo.name = "com.example.present.Main";
        }});
        new PackageLaunchClickListener("com.example.present", null).onClick(activity.batteryStatus);
        assertEquals("com.example.present", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Eight 60dp rows need a phone's height; Robolectric's default screen is 470dp high. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void settingsLabelsDoTheirActionsAndUninstallAsks() throws Exception {
        int mark = StubServer.mark();
        VelneZaActivity activity = open("Settings").get();
        ListView menu = activity.menuList;
        shadowOf(Looper.getMainLooper()).idle();
        // Every entry of MENU_LABELS must be a laid-out child, so the child count equals its
        // length. Row 7 is the last entry.
        assertEquals(VelneZaActivity.MENU_LABELS.length, menu.getChildCount());
        assertEquals("Exit", ((ListRowView) menu.getChildAt(7)).label.getText().toString());
        // Item 1 builds the search view inside the same activity, which is why searchField is no
        // longer null.
        menu.performItemClick(null, 1, 1);
        assertTrue(activity.searchField != null);

        activity = open("Settings").get();
        // Item 5 asks about uninstalling through a dialog. The dialog is answered first with the
        // neutral button, then by cancelling, then with the positive button.
        activity.menuList.performItemClick(null, 5, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.menuList.performItemClick(null, 5, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        activity.menuList.performItemClick(null, 5, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive answer finishes the activity and broadcasts the uninstall action.
        assertTrue(activity.isFinishing());
        assertTrue(broadcast("com.velneza.uninstallsmartbar") != null);
        StubServer.await(() -> StubServer.requests(mark, "t.analytics.example", "/sbset", "so", "sbun").size() == 4);
        List<JSONObject> options = StubServer.requests(mark, "t.analytics.example", "/sbset", "so", "sbun");
        // In order, the four requests are one with e=so, then ho=c for the neutral button, ho=c
        // for the cancel and ho=y for the positive button.
        assertEquals("so", query(options.get(0), "e"));
        assertEquals("c", query(options.get(1), "ho"));
        assertEquals("c", query(options.get(2), "ho"));
        assertEquals("y", query(options.get(3), "ho"));

        activity = open("Settings").get();
        // Item 4 broadcasts the hide action with "settings" as its source.
        activity.menuList.performItemClick(null, 4, 4);
        assertEquals("settings", broadcast("com.velneza.hidesmartbar").getStringExtra("source"));
    }

    @Test
    public void eachWayOfClosingTracksItsOwnCode() throws Exception {
        // Each view type is closed a different way. Each activity is destroyed before the next one
        // opens, so every close logs exactly one "/sb" event with its own "cc" code.
        int mark = StubServer.mark();
        ActivityController<VelneZaActivity> wall = open("AppWall");
        wall.get().overlayView.performClick();
        assertTrue(wall.get().isFinishing());
        wall.destroy();
        ActivityController<VelneZaActivity> search = open("Search");
        search.get().searchField.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.get().isFinishing());
        search.destroy();
        ActivityController<VelneZaActivity> utilities = open("Utilities");
        utilities.get().closeButton.performClick();
        // The close button finishes the activity only after a delay, which 500 ms of looper time
        // lets run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(utilities.get().isFinishing());
        utilities.destroy();
        ActivityController<VelneZaActivity> settings = open("Settings");
        // Settings closes on the CloseVelneZaView broadcast, the same one the service sends when
        // it opens its bubbles.
        app.sendBroadcast(new Intent("CloseVelneZaView"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.get().isFinishing());
        settings.destroy();

        StubServer.await(() -> StubServer.requests(mark, "t.analytics.example", "/sb", "awc", "sc", "uc", "setc").size() == 4);
        StringBuilder codes = new StringBuilder();
        for (JSONObject close : StubServer.requests(mark, "t.analytics.example", "/sb", "awc", "sc", "uc", "setc")) {
            codes.append(query(close, "e")).append(':').append(query(close, "cc")).append(' ');
        }
        assertEquals("awc:clickontransparent sc:backbutton uc:closebutton setc:broadcastclose ", codes.toString());
    }
}
