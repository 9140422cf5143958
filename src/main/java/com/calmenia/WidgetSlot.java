package com.calmenia;

/**
 * The grid cell a widget with this label was placed in before.
 */
public final class WidgetSlot {
    private final String label;
    private final int position;

    public WidgetSlot(String label, int position) {
        this.label = label;
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }
}
