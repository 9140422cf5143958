/*
 * Launches an installed app by package name, and otherwise falls back to opening its Play Store
 * details page through WebLinkClickListener. Each path reports its own analytics event, and the
 * toggle callback is passed along so it runs on either path.
 */
package com.velneza.smartbar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

public class PackageLaunchClickListener implements View.OnClickListener {
    String packageName = null;    
    private SmartbarToggle callback;
    
    public PackageLaunchClickListener(String packageName, SmartbarToggle callback) {
        this.packageName = packageName;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View view) {
        PackageManager pm = view.getContext().getPackageManager();
        Intent appLaunchIntent;
        // See if the app is installed, if it's not installed go to its Play Store page
        try {
            // getLaunchIntentForPackage returns null, not an exception, for a missing package or
            // one with no launcher activity, so the next line turns that into
            // NameNotFoundException and both cases share the fallback.
            appLaunchIntent = pm.getLaunchIntentForPackage(packageName);
            if (appLaunchIntent == null) throw new PackageManager.NameNotFoundException();
            appLaunchIntent.addCategory("android.intent.category.LAUNCHER");
            // The open is reported before startActivity, so it is sent even if the start then
            // throws.
            AnalyticsTracker.trackAppOpen(packageName, view.getContext());
            view.getContext().startActivity(appLaunchIntent);
            // On the installed path, the callback runs only after the app has been started.
            if (callback != null) {
                callback.onClick(view);
            }            
        }
        catch (PackageManager.NameNotFoundException e) {            
            AnalyticsTracker.trackAppNotInstalled(packageName, view.getContext()); 
            // The callback is handed to the web listener, so on this path the callback runs
            // through that listener instead of here.
            new WebLinkClickListener("https://play.google.com/store/apps/details?id=" + packageName, callback).onClick(view);
        }
    }
}
