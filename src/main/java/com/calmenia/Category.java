package com.calmenia;

/**
 * A content category of the floating menu: its entry type, its icon and the count the menu shows.
 */
public final class Category {
    public final String type;
    public final String iconName;
    public int extra;

    public Category(String type, String iconName) {
        this.type = type;
        this.iconName = iconName;
    }
}
