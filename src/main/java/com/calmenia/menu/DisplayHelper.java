package com.calmenia.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen and grid measures. The grid has square cells numbered row by row from the top left; the
 * column count keeps the floating menu's M entry in the middle column.
 */
public final class DisplayHelper {
    private final Context context;
    private final DisplayMetrics metrics;
    private int screenWidth;
    private int screenHeight;
    private int columnCount;
    private int rowCount;
    private int itemSize;

    public DisplayHelper(Context context, DisplayMetrics metrics) {
        this.context = context;
        this.metrics = metrics;
    }

    public void measureScreen() {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Normal screens get 11 columns, large 15, extra large 19; others 11. */
    public void measureGrid() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        columnCount = size == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 19
                : size == Configuration.SCREENLAYOUT_SIZE_LARGE ? 15 : 11;
        itemSize = screenWidth / columnCount;
        rowCount = screenHeight / itemSize;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getX(int index) {
        return index % columnCount * itemSize;
    }

    public int getY(int index) {
        return index / columnCount * itemSize;
    }

    public int getItemSize() {
        return itemSize;
    }

    public int getItemWidth() {
        return itemSize;
    }

    public int getItemHeight() {
        return itemSize;
    }

    public int getItemPadding() {
        return itemSize / 10;
    }

    /** The small M window is two cells wide. */
    public int getIconSize() {
        return itemSize * 2;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getDensityName() {
        int dpi = metrics.densityDpi;
        return dpi <= DisplayMetrics.DENSITY_LOW ? "ldpi" : dpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi"
                : dpi <= DisplayMetrics.DENSITY_HIGH ? "hdpi" : dpi <= DisplayMetrics.DENSITY_XHIGH ? "xhdpi" : "xxhdpi";
    }
}
