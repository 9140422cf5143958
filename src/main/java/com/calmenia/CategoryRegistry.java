/*
 * Maps sparse integer indices (0, 5, 9, 15) to the menu's four categories, filled once when the
 * class loads; any other index has no entry.
 */
package com.calmenia;

import java.util.Hashtable;

/**
 * The menu's categories by index.
 */
public final class CategoryRegistry {
    public static final Hashtable categories = new Hashtable();

    static {
        categories.put(0, new Category("JOKES", "cat_jokes"));
        categories.put(5, new Category("COUPONS", "cat_coupons"));
        categories.put(9, new Category("CELEBS", "cat_celebs"));
        categories.put(15, new Category("NEWS", "cat_news"));
    }

    private CategoryRegistry() {
    }
}
