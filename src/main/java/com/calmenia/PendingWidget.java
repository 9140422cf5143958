package com.calmenia;

/**
 * A widget added to the screen whose view is created when it is first shown.
 */
public final class PendingWidget {
    public final int widgetId;

    public PendingWidget(int widgetId) {
        this.widgetId = widgetId;
    }
}
