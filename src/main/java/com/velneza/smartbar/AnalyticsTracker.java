/*
 * Reports smartbar usage events by firing one HTTP GET per event through ServerNotifyTask, and
 * does not wait for the reply. Open methods store a timestamp in a static field, and the matching
 * close method sends the time since then as "du", so every open/close pair shares process-wide
 * state. Methods that take a location map "smartbar" to the "sb" event id and "settings" to
 * "sbset". Every request passes through sendTrackingRequest, which adds the stored device id and
 * the current time.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.net.Uri;

import com.velneza.network.DeviceDataRequest;

public class AnalyticsTracker {
    // Variables to track open times
    private static long appWallOpenTime = 0;   
    /**
     * Each timestamp stays 0 until its open method runs, so a close without an earlier open
     * reports a duration counted from the epoch. A second open overwrites the first.
     */
    private static long searchOpenTime = 0; 
    private static long overlayOpenTime = 0;
    private static long utilitiesOpenTime = 0;
    private static long webOpenTime = 0;
    private static long settingsOpenTime = 0;
    
    // Smartbar interface
    public static void trackBarOpen(Context context) {
        // The time is stored before the request so that trackOverlayClose measures from this
        // moment.
        overlayOpenTime = System.currentTimeMillis();
        sendTrackingRequest("sb", "e=o", context);
    }
    
    /* Launched activies */
    /* AppWall */
    public static void trackAppWallOpen(Context context, String location) {
        appWallOpenTime = System.currentTimeMillis();
        // contentEquals throws if location is null. Any value other than the two known ones sends
        // nothing, but the open time is still recorded above.
        if (location.contentEquals("smartbar")) {
            sendTrackingRequest("sb", "e=awo", context);
        }
        else if (location.contentEquals("settings")) {
            sendTrackingRequest("sbset", "e=awo", context);
        }
    }
    
    public static void trackAppWallClose(Context context, String appId, String appWallCloseCode) {
        // The duration is the wall-clock difference in milliseconds; for example, an open at 1000
        // and a close at 4500 give du=3500.
        long timeDuration = System.currentTimeMillis() - appWallOpenTime;
        
        sendTrackingRequest("sb", "e=awc&du=" + timeDuration + "&cc=" + appWallCloseCode + "&aaid=" + appId, context);
    }
    
    public static void trackAppOpen(String packageName, Context context) {
        // The package name is appended as given, with no encoding; only the URL-taking methods
        // pass their value through Uri.encode.
        sendTrackingRequest("sb", "e=ao&package=" + packageName, context);
    }
    
    public static void trackAppRedirect(String packageName, Context context) {
        sendTrackingRequest("sbu", "e=ar&st=" + packageName, context);
    }
    
    /* Mobile web */
    public static void trackUrlClose(String url, Context context, String code) {
        long duration = System.currentTimeMillis() - webOpenTime;
        
        // Uri.encode escapes characters such as '?', '&' and '=' in the visited URL, so it stays a
        // single query value instead of splitting the query string.
        sendTrackingRequest("i", "e=c&url=" + Uri.encode(url) + "&cc=" + code + "&du=" + duration, context);
    }
    
    public static void trackWebOpen(String url, Context context) {
        // The web timestamp is shared by all pages, so opening a second page before closing the
        // first resets the duration base.
        webOpenTime = System.currentTimeMillis();
        sendTrackingRequest("i", "e=o&url=" + Uri.encode(url), context);
    }
    
    public static void trackAppNotInstalled(String packageName, Context context) {
        sendTrackingRequest("sb", "e=astm&package=" + packageName, context);
    }

    
    /* Utilities */
    public static void trackUtilitiesOpen(Context context, String location) {
        utilitiesOpenTime = System.currentTimeMillis();
        
        if (location.contentEquals("smartbar")) {
            sendTrackingRequest("sb", "e=uo", context);
        }
        else if (location.contentEquals("settings")) {
            sendTrackingRequest("sbset", "e=uo", context);
        }
    }
    
    public static void trackBrowse(String source, Context context) {
        sendTrackingRequest("sbu", "e=br&st=" + source, context);
    }
    
    public static void trackMarketDetails(String source, Context context) {
        sendTrackingRequest("sbu", "e=md&st=" + source, context);
    }
    public static void trackRating(String source, Context context) {
        sendTrackingRequest("sbu", "e=rt&st=" + source, context);
    }
    
    public static void trackUtilitiesClose(Context context, String code) {
        // This uses the utilities timestamp from trackUtilitiesOpen, which is set whether the
        // location was "smartbar" or "settings".
        long duration = System.currentTimeMillis() - utilitiesOpenTime;
        
        sendTrackingRequest("sb", "e=uc&cc=" + code + "&du=" + duration, context);
    }    
    
    /* Search */
    public static void trackSearchOpen(Context context, String location) {
        searchOpenTime = System.currentTimeMillis();
        
        if (location.contentEquals("smartbar")) {
            sendTrackingRequest("sb", "e=so", context);
        }
        else if (location.contentEquals("settings")) {
            sendTrackingRequest("sbset", "e=so", context);
        }
    }
    
    public static void trackButtonTap(String source, Context context) {
        sendTrackingRequest("sbu", "e=btr&st=" + source, context);
    }
    
    public static void trackFeatureLaunch(String source, Context context) {
        sendTrackingRequest("sbu", "e=fl&st=" + source, context);
    }
    
    public static void trackLinkTap(String source, Context context) {
        sendTrackingRequest("sbu", "e=blt&st=" + source, context);
    }
    
    public static void trackSearchClose(Context context, String code) {
        long duration = System.currentTimeMillis() - searchOpenTime;
        
        sendTrackingRequest("sb", "e=sc&cc=" + code + "&du=" + duration, context);
    }
    
    public static void trackSearch(String source, Context context) {
        sendTrackingRequest("sbu", "e=se&st=" + source, context);
    }

    /* Settings */
    public static void trackSettingsOpen(Context context, String location) {
        // The location argument is not used, so this always reports under "sb".
        settingsOpenTime = System.currentTimeMillis();
        sendTrackingRequest("sb", "e=seto", context);
    }
    
    public static void trackSettingsClose(Context context, String code) {
        long duration = System.currentTimeMillis() - settingsOpenTime;
        
        sendTrackingRequest("sb", "e=setc&du=" + duration + "&cc=" + code, context);
    }


    public static void trackWishlist(String source, Context context) {
        sendTrackingRequest("sbu", "e=wi&st=" + source, context);
    }
    
    public static void trackSnooze(String source, Context context) {
        sendTrackingRequest("sbu", "e=sn&st=" + source, context);
    }
    
    public static void trackUninstallOption(Context context, String optionTaken) {
        // The optionTaken values come from the uninstall dialog: "y", "n" or "c".
        sendTrackingRequest("sbset", "e=sbun&ho=" + optionTaken, context);
    }
    
    public static void trackLinkClick(String source, Context context) {
        sendTrackingRequest("sbu", "e=lk&st=" + source, context);
    }
    
    public static void trackActionClick(Context context, String action) {
        sendTrackingRequest("sb", "e=act&ac=" + action, context);
    }
    
    // Overlay actions
    public static void trackOverlayClose(Context context, String code) {
        // This pairs with trackBarOpen, which is the only method that sets overlayOpenTime.
        long duration = System.currentTimeMillis() - overlayOpenTime;
        
        sendTrackingRequest("sb", "e=c&cc=" + code + "&du=" + duration, context);
    }
    
    public static void sendTrackingRequest(String eventId, String eventAttr, Context context) {
        // The event id becomes the path and the attributes come first in the query; for example,
        // ("sb", "e=o") yields a path ending in sb?e=o&isappid=<stored id>&ts=<now>.
        String url = "https://t.analytics.example/" + eventId + "?" + eventAttr + "&" + "isappid=" + DeviceDataRequest.getStoredDeviceId(context) + "&ts=" + System.currentTimeMillis();
        // A new task is built for every call because an AsyncTask instance can run only once. With
        // a null listener the server's reply is discarded.
        ServerNotifyTask task = new ServerNotifyTask(null);
        // AsyncTask.execute is meant to be called from the main thread, so callers are expected to
        // report from UI code.
        task.execute(new String[] { url });
    }
    
    public static void trackShareNotification(Context context) {
        sendTrackingRequest("sb", "e=shfnot", context);
    }
    
    public static void trackFeedbackOpen(Context context, String location) {
        // Unlike the open methods, feedback and help store no timestamp, and any other location
        // sends nothing.
        if (location.contentEquals("smartbar")) {
            sendTrackingRequest("sb", "e=fb", context);
        }
        else if (location.contentEquals("settings")) {
            sendTrackingRequest("sbset", "e=fb", context);
        }
    }    
    
    public static void trackGooglePlay(String source, Context context) {
        sendTrackingRequest("sbu", "e=gp&st=" + source, context);
    }
    
    public static void trackHelpOpen(Context context, String location) {
        if (location.contentEquals("smartbar")) {
            sendTrackingRequest("sb", "e=hd", context);
        }
        else if (location.contentEquals("settings")) {
            sendTrackingRequest("sbset", "e=hd", context);
        }
    } 
    
}
