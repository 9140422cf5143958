/*
 * Covers the floating menu on an xhdpi screen: adding app widgets through the ADD button, showing
 * a tapped widget in the panel, and the default menu layout, its stored rows and its per-size
 * positions. install adds widget providers to Robolectric's AppWidgetManager. pressAdd fixes the
 * widget id the host will hand out before clicking ADD. count reads results straight from the menu
 * database. Together they let each step be checked against both the views in service.buttonViews,
 * keyed by grid cell, and the stored rows.
 */
package com.calmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.calmenia.db.MenuDatabase;
import com.calmenia.menu.DisplayHelper;
import com.calmenia.menu.FloatingMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.HostRunner;
import testsupport.Windows;

@RunWith(HostRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetsAndMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a provider whose component class is pkg plus ".Widget" and allows binding, so
     * adding never waits on permission. The package gets a 48 by 48 icon only when withIcon is
     * set.
     */
    private AppWidgetProviderInfo install(String label, String pkg, boolean withIcon) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Widget");
        info.label = label;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        if (withIcon) {
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        }
        return info;
    }

    /** Robolectric's widget host hands out the id it is given, where Android counts up. */
    private static void pressAdd(InAppService service, int nextWidgetId) {
        shadowOf(InAppService.appWidgetHost).setAppWidgetIdToAllocate(nextWidgetId);
        button(service, "ADD").imageView.performClick();
    }

    /**
     * registeredButtons maps a button type to its grid cell and buttonViews maps that cell to a
     * view, so this returns whatever view sits in the type's cell.
     */
    private static MenuButtonView button(InAppService service, String type) {
        return (MenuButtonView) service.buttonViews.get(service.registeredButtons.get(type));
    }

    /**
     * A COUNT query always returns exactly one row, so reading column 0 of the first row is
     * enough.
     */
    private static int count(String sql) {
        Cursor cursor = MenuDatabase.getInstance(RuntimeEnvironment.getApplication(), InAppService.dbName)
                .getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void addButtonPlacesWidgetsInTheSavedOrFirstFreeCellOnce() throws Exception {
        install("Clock", "com.example.clock", true);
        install("Weather", "com.example.weather", false);
        CalmeniaStart.freshProcess();
        // The Weather widget is saved in the database before start; the second pressAdd later
        // places it in cell 40 from this row.
        MenuDatabase.getInstance(app, InAppService.dbName).insert(0, 0, "com.example.weather", -1, "Weather", 40, 9);
        InAppService service = CalmeniaStart.start();
        // Exactly ten rows with widget -1 exist after start.
        assertEquals(0, count("SELECT COUNT(*) FROM items WHERE widget = -1") - 10);

        // The first press places the first provider, Clock, in cell 0, the first free cell. It
        // also enters edit mode and stores a row for the widget.
        pressAdd(service, 102);
        assertTrue(service.editMode);
        MenuButtonView clock = (MenuButtonView) service.buttonViews.get(0);
        assertTrue(clock.isWidget);
        assertEquals("Clock", clock.name);
        // The 48 px icon reports an intrinsic width of 96 on this xhdpi screen.
        assertEquals(96, clock.imageView.getDrawable().getIntrinsicWidth());
        assertTrue(Windows.all().contains(clock.imageView));
        assertEquals(1, count("SELECT COUNT(*) FROM items WHERE type = 'Clock' AND position = 0 AND action = 'add'"));

        // Adding an already placed widget id creates no new view: the ten default buttons plus
        // Clock stay at 11.
        service.widgetPlacer.addWidget(clock.widgetId);
        assertEquals(11, service.buttonViews.size());

        // Weather goes to its saved cell 40. Its package has no icon, so its image stays empty.
        pressAdd(service, 103);
        MenuButtonView weather = (MenuButtonView) service.buttonViews.get(40);
        assertEquals("Weather", weather.name);
        assertNull(weather.imageView.getDrawable());

        install("Notes", "com.example.notes", true);
        // A widget slot that points at SEARCH's cell must not push SEARCH out. Notes goes to the
        // lowest free cell instead, found by counting up from 0.
        service.widgetSlots.add(new WidgetSlot("Notes", (Integer) service.registeredButtons.get("SEARCH")));
        int free = 0;
        while (service.buttonViews.containsKey(free)) free++;
        pressAdd(service, 104);
        assertEquals("SEARCH", button(service, "SEARCH").name);
        assertEquals("Notes", ((MenuButtonView) service.buttonViews.get(free)).name);

        // Every grid cell, columns times rows, is filled, so the next press has nowhere to place
        // Radio and must change nothing.
        for (int cell = 0; cell < service.displayHelper.getColumnCount() * service.displayHelper.getRowCount(); cell++) {
            if (!service.buttonViews.containsKey(cell)) service.buttonViews.put(cell, weather);
        }
        int placed = service.buttonViews.size();
        install("Radio", "com.example.radio", true);
        pressAdd(service, 105);
        assertEquals("Clock", ((MenuButtonView) service.buttonViews.get(0)).name);
        assertEquals(placed, service.buttonViews.size());
    }

    @Test
    public void tappingAWidgetShowsItAloneInThePanelOnTheThemeBackgrounds() throws Exception {
        install("Clock", "com.example.clock", true);
        install("Weather", "com.example.weather", true);
        InAppService service = CalmeniaStart.start();
        pressAdd(service, 105);
        pressAdd(service, 106);
        MenuButtonView clock = (MenuButtonView) service.buttonViews.get(0);
        MenuButtonView weather = (MenuButtonView) service.buttonViews.get(1);

        // The tap is followed by idling the main looper, after which the panel is open on content
        // page 5 and the page indicator is gone.
        clock.imageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.panelShown);
        assertEquals(View.VISIBLE, service.panel.getVisibility());
        assertEquals(5, service.contentFlipper.getDisplayedChild());
        assertEquals(View.GONE, service.pageIndicator.getVisibility());
        // The phone and SMS views get the theme backgrounds loaded with the flag set to true.
        assertTrue(((BitmapDrawable) service.phoneView.getBackground()).getBitmap().sameAs(FeedItem.loadBitmap(service, "phone_bg", true)));
        assertTrue(((BitmapDrawable) service.smsView.getBackground()).getBitmap().sameAs(FeedItem.loadBitmap(service, "sms_bg", true)));
        assertEquals(1, service.widgetContainer.getChildCount());
        assertEquals((int) clock.widgetId, ((AppWidgetHostView) service.widgetContainer.getChildAt(0)).getAppWidgetId());

        // Tapping a second widget replaces the shown one, so the container still holds a single
        // child and shownWidgetId now names Weather.
        weather.imageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.panelShown);
        assertEquals(1, service.widgetContainer.getChildCount());
        assertEquals((int) weather.widgetId, service.shownWidgetId);
    }

    @Test
    public void menuIsLaidOutPerScreenSizeShownAndStored() throws Exception {
        InAppService service = CalmeniaStart.start();
        assertEquals(10, service.buttonViews.size());
        assertEquals(10, count("SELECT COUNT(*) FROM items WHERE widget = -1 AND action = 'add'"));
        assertEquals(1, count("SELECT COUNT(*) FROM items WHERE type = 'COUPONS' AND category = 5 AND position = 27"));
        assertTrue(Windows.all().contains(button(service, "SEARCH").imageView));
        assertNotNull(button(service, "SEARCH").imageView.getDrawable());
        // The small icon is centered horizontally: its x is half the screen width minus half the
        // icon size.
        assertEquals(service.displayHelper.getScreenWidth() / 2 - service.displayHelper.getIconSize() / 2, service.smallIconParams.x);
        service.smallIconView.performClick();
        // Clicking the small icon hides the M button.
        assertEquals(View.INVISIBLE, button(service, "M").imageView.getVisibility());

        // Each row lists the expected positions of the first five default items for one entry of
        // sizes, in the same order. For "large", for example, the second item sits at 52.
        int[][] expected = {{5, 38, 16, 2, 15}, {7, 52, 22, 4, 21}, {9, 66, 28, 6, 27}};
        String[] sizes = {"normal", "large", "xlarge"};
        for (int i = 0; i < sizes.length; i++) {
            RuntimeEnvironment.setQualifiers(sizes[i]);
            // A fresh DisplayHelper is measured under the new qualifiers, and createMenuItems
            // refills service.defaultItems from it.
            DisplayHelper dims = new DisplayHelper(service, service.getResources().getDisplayMetrics());
            dims.measureScreen();
            dims.measureGrid();
            new FloatingMenuBuilder(service, dims).createMenuItems();
            for (int entry = 0; entry < 5; entry++) {
                assertEquals(sizes[i], expected[i][entry], service.defaultItems.get(entry).getPosition());
            }
            // The second item's x must match the measured grid's x for its expected position.
            assertEquals(dims.getX(expected[i][1]), service.defaultItems.get(1).getX());
        }

        List<MenuEntry> items = new ArrayList<>();
        // Six entries of distinct types fail the check. Adding a second M makes it pass, and
        // adding OFFERWALL makes it fail again.
        for (String type : new String[] {"M", "SEARCH", "ADD", "FACEBOOK", "TWITTER"}) items.add(new MenuEntry(0, 0, "", -1, type, 0));
        items.add(new MenuEntry(0, 0, "", -1, "JOKES", 0));
        assertFalse(FloatingMenuBuilder.hasAllButtons(items));
        items.add(new MenuEntry(0, 0, "", -1, "M", 0));
        assertTrue(FloatingMenuBuilder.hasAllButtons(items));
        items.add(new MenuEntry(0, 0, "", -1, "OFFERWALL", 0));
        assertFalse(FloatingMenuBuilder.hasAllButtons(items));

        // A menu entry of type DUMMY1 in cell 30 is shown there as a dummy view.
        service.menuItems = new ArrayList<>(List.of(new MenuEntry(0, 0, "", 3, "DUMMY1", 30)));
        service.floatingMenu.showMenu();
        assertEquals(MenuButtonView.TYPE_DUMMY, ((MenuButtonView) service.buttonViews.get(30)).viewType);
    }
}
