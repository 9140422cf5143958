package com.calmenia;

/**
 * One entry of the floating menu layout: where it stands, its icon, its type and its grid cell.
 */
public final class MenuEntry {
    private final int x;
    private final int y;
    private final String iconName;
    private final int categoryIndex;
    private final String type;
    private final int position;
    private int extra;

    public MenuEntry(int x, int y, String iconName, int categoryIndex, String type, int position) {
        this.x = x;
        this.y = y;
        this.iconName = iconName;
        this.categoryIndex = categoryIndex;
        this.type = type;
        this.position = position;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getIconName() {
        return iconName;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    /** A count the entry carries for its category; 0 when it has none. */
    public int getExtra() {
        return extra;
    }
}
