package com.calmenia;

/**
 * The names of a theme's images, as FeedItem.loadBitmap reads them.
 */
public final class Theme {
    public final String phoneBackground;
    public final String smsBackground;

    public Theme(String phoneBackground, String smsBackground) {
        this.phoneBackground = phoneBackground;
        this.smsBackground = smsBackground;
    }
}
