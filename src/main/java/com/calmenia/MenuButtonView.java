package com.calmenia;

import android.view.WindowManager;
import android.widget.ImageView;

/**
 * An item on the screen grid in its own overlay window: a floating menu button or a placed widget.
 */
public final class MenuButtonView {
    public static final int DEFAULT_STYLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_SEARCH = 2;
    public static final int TYPE_ADD = 3;
    public static final int TYPE_FACEBOOK = 4;
    public static final int TYPE_TWITTER = 5;
    public static final int TYPE_OFFERWALL = 6;
    public static final int TYPE_DUMMY = 7;
    public static final int TYPE_CONTENT = 8;

    public final ImageView imageView;
    public final WindowManager.LayoutParams layoutParams;
    /** The menu entry's type, or the widget's label. */
    public final String name;
    public final boolean selected;
    /** The icon's name, or the widget provider's package. */
    public final String iconName;
    /** The category index, or the widget id. */
    public final Integer widgetId;
    public final int viewType;
    public final boolean isWidget;

    public MenuButtonView(ImageView imageView, WindowManager.LayoutParams layoutParams, String name, boolean selected,
            String iconName, int widgetId, int viewType, boolean isWidget) {
        this.imageView = imageView;
        this.layoutParams = layoutParams;
        this.name = name;
        this.selected = selected;
        this.iconName = iconName;
        this.widgetId = widgetId;
        this.viewType = viewType;
        this.isWidget = isWidget;
    }
}
