package com.calmenia.menu;

/**
 * Settings shared by the whole app.
 */
public final class Config {
    /** The theme image archives lie under baseUrl + size folder + density folder. */
    public static String baseUrl = "http://images.calmenia.example/themes/";
    public static LoadState downloadState = LoadState.Not_Started;
    /** Adds the switch entry to the default floating menu. */
    public static boolean showSwitchOfferwall = false;

    private Config() {
    }
}
