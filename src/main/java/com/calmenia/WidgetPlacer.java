package com.calmenia;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calmenia.db.MenuDatabase;
import com.calmenia.logging.ActionLogger;
import com.calmenia.menu.DisplayHelper;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Widget add  placer
 */
public final class WidgetPlacer {
    //pending widget hash table
    public static Hashtable pendingWidgets;
    //weak service reference
    WeakReference serviceRef;
    //grid config
    private DisplayHelper gridHelper;

    /**
     * Constructor
     *
     * @param service    service reference
     * @param gridHelper grid settings
     */
    public WidgetPlacer(InAppService service, DisplayHelper gridHelper) {

        // pendingWidgets is static, so every new WidgetPlacer replaces the table shared by all
        // instances.
        this.gridHelper = gridHelper;
        pendingWidgets = new Hashtable();
        // Every access goes through get(), which yields null once the service has been collected.
        serviceRef = new WeakReference(service);
    }

    /**
     * Adds a widget to the lock screen
     * unless it is already placed there
     *
     * @param widgetID widget to add
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void addWidget(int widgetID) {

        //enter edit mode if not active
        if (!((InAppService) serviceRef.get()).editMode) {
            ((InAppService) serviceRef.get()).enterEditMode();
        }

        //cached widget
        MenuButtonView cachedWidget;

        //grid position, -1 if no position is free
        int position = -1;

        //info about this widget
        AppWidgetProviderInfo appWidgetInfo = InAppService.appWidgetManager.getAppWidgetInfo(widgetID);

        //grid  size
        int gridSize = gridHelper.getColumnCount() * gridHelper.getRowCount();

        // show stays true unless a cached screen item already hosts this widget id.
        boolean show = true;

        //determine which grid location is free
        for (int idx = 0; idx < gridSize; idx++) {
            //if hash does not contain item
            if (!((InAppService) serviceRef.get()).buttonViews.containsKey(idx)) {
                // The first free index wins. For example, with 4 columns and 5 rows, indices 0 to
                // 19 are tried, and if 0 and 1 are taken the result is 2.
                position = idx;
                break;
            }
        }

        //saved position of a widget with this label
        for (int i = 0; i < ((InAppService) serviceRef.get()).widgetSlots.size(); i++) {
            //item name
            if (((WidgetSlot) ((InAppService) serviceRef.get()).widgetSlots.get(i)).getLabel().equals(appWidgetInfo.label)
                    && !((InAppService) serviceRef.get()).buttonViews.containsKey(((WidgetSlot) ((InAppService) serviceRef.get()).widgetSlots.get(i)).getPosition())) {
                //item position
                position = ((WidgetSlot) ((InAppService) serviceRef.get()).widgetSlots.get(i)).getPosition();
            }
        }

        //determine if widget is already added to hash table
        for (Iterator ii = ((InAppService) serviceRef.get()).buttonViews.entrySet().iterator(); ii.hasNext(); ) {
            // The duplicate check runs over all cached items after the position is chosen, so it
            // applies whichever slot was picked.
            Map.Entry entry = (Map.Entry) ii.next();
            cachedWidget = (MenuButtonView) entry.getValue();
            if (cachedWidget.isWidget && cachedWidget.widgetId.equals(widgetID)) {
                show = false;
            }
        }

        // The position used is the free saved slot of the last widget slot whose label matches,
        // else the first free index; with neither, the widget is not placed, so no item is replaced.
        if (show && position >= 0) {
            PendingWidget widgetObj = new PendingWidget(widgetID);
            // Pending widgets are keyed by widget id.
            pendingWidgets.put(widgetID, widgetObj);
            //item setting
            WindowManager.LayoutParams lp =
                    ((InAppService) serviceRef.get()).viewFactory.createParams(gridHelper.getX(position), gridHelper.getY(position), -1,
                            gridHelper.getItemSize());
            // The icon view is a placeholder image, filled with the provider package's icon.
            ImageView iconView = ((InAppService) serviceRef.get()).viewFactory.createImageView();
            cachedWidget = new MenuButtonView(iconView, lp, appWidgetInfo.label, false,
                    appWidgetInfo.provider.getPackageName(), widgetID, MenuButtonView.DEFAULT_STYLE, true);
            //icon image appperance
            cachedWidget.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //widget icon
            cachedWidget.imageView.setImageDrawable(((InAppService) serviceRef.get()).iconLoader
                    .getIcon(appWidgetInfo.provider.getPackageName()));
            //click listener
            cachedWidget.imageView.setOnClickListener(new ItemClickListener((InAppService) serviceRef.get(),
                    position));
            //long click listener
            cachedWidget.imageView.setOnLongClickListener(new ItemLongClickListener((InAppService) serviceRef.get()));
            //move listener
            cachedWidget.imageView.setOnTouchListener(new ItemTouchListener((InAppService) serviceRef.get(),
                    position, true));
            //cache
            ((InAppService) serviceRef.get()).buttonViews.put(position, cachedWidget);
            //add to lock screen
            ((InAppService) serviceRef.get()).itemLayout.addView(cachedWidget.imageView, cachedWidget.layoutParams);
            //set scheduler
            ((InAppService) serviceRef.get()).scheduler.setActive(true);

            //traker
            // setAction is static and must come before insert so the item is recorded with the
            // action "add".
            MenuDatabase.setAction("add");
            MenuDatabase.getInstance((Context) serviceRef.get(), InAppService.dbName).insert(
                    gridHelper.getX(position), gridHelper.getY(position), cachedWidget.iconName, -1, cachedWidget.name,
                    position, widgetID);
            ActionLogger.log((Context) serviceRef.get(), 5, 40);
        }
    }

    /**
     * Gets bitmap drawable for widget icon
     *
     * @param pkgName widget package name
     * @return drawable
     */
    final Drawable getIcon(String pkgName) {

        // Returns a square bitmap sized by screen layout size and density name, in pixels. For
        // example, a normal screen at xhdpi gives 96 by 96. An unknown package or an unlisted
        // combination gives null.
        Drawable icon = null;
        int scale;

        PackageManager pm = ((InAppService) serviceRef.get()).getPackageManager();
        int size;
        try {
            size = ((InAppService) serviceRef.get()).getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
        } catch (Exception e) {
            // Size 0 matches no branch below, so a failed configuration read ends in null.
            size = 0;
        }
        String screenGeometry = gridHelper.getDensityName();

        try {
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }

        if (icon != null) {
            //return scaled draw according to display geometry
            Bitmap appIconBitmap = ((BitmapDrawable) icon).getBitmap();
            if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenGeometry.equals("hdpi")) {
                scale = 65;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenGeometry.equals("xhdpi")) {
                scale = 96;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenGeometry.equals("xxhdpi")) {
                scale = 134;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE && screenGeometry.equals("ldpi")) {
                scale = 41;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE && screenGeometry.equals("mdpi")) {
                scale = 50;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE && screenGeometry.equals("hdpi")) {
                scale = 65;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE && screenGeometry.equals("xhdpi")) {
                scale = 70;
                return new BitmapDrawable(((InAppService) serviceRef.get()).getResources(),
                        Bitmap.createScaledBitmap(appIconBitmap, scale, scale, true));
            }
        }
        return null;
    }

    /**
     * Creates lock widget view
     *
     * @param widgetID id of lock screen widget
     * @return view created
     */
    public final AppWidgetHostView createWidgetView(int widgetID) {

        //create & return hostview
        AppWidgetProviderInfo appWidgetInfo = InAppService.appWidgetManager.getAppWidgetInfo(widgetID);
        // The host creates the view, and setAppWidget binds it to the widget id and its provider
        // info.
        AppWidgetHostView hostView = InAppService.appWidgetHost.createView((Context) serviceRef.get(), widgetID,
                appWidgetInfo);
        hostView.setAppWidget(widgetID, appWidgetInfo);
        return hostView;
    }
}
