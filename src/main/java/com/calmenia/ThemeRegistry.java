package com.calmenia;

import java.util.ArrayList;

/**
 * The themes, indexed by InAppService.themeIndex.
 */
public final class ThemeRegistry {
    /**
     * Filled when the class loads, with one theme at index 0.
     */
    public static final ArrayList themes = new ArrayList();

    static {
        themes.add(new Theme("phone_bg", "sms_bg"));
    }

    private ThemeRegistry() {
    }
}
