/*
 * Handles install-referrer broadcasts. It parses the referrer query string into key/value pairs,
 * stores them in shared preferences and triggers an Install report. reportAction gates reports on
 * the SyncedInstall key and per-action Synced flags, which ActionReportTask sets after a response.
 * The broadcast is then forwarded to a receiver class named by the ChainReceiver manifest
 * meta-data, so another component also receives it.
 */
package com.velneza.referrer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final String tag = ReferrerReceiver.class.getSimpleName();
	
	/**
	 * Keeps only String values, which excludes the boolean Synced flags. It also skips the raw
	 * Referrer string, because its parts are stored as separate keys.
	 */
	public static Map getTrackingData(Context context) {
		Map storedPrefs = context.getSharedPreferences("MarketingEmpireData", context.MODE_PRIVATE).getAll();
		Map ret = new HashMap();
		
		for (Iterator i = storedPrefs.keySet().iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			Object value = storedPrefs.get(key);
			if ((value instanceof String) && !key.equals("Referrer")) ret.put(key, (String)value);
		}
		
		return ret;
	}
	
	/**
	 * With once true, an action already marked synced is skipped. With once false, every call
	 * sends a report.
	 */
	public static void reportAction(Context context, String action, boolean once)
	{
		Log.i(tag, "reportAction:" + action + " " + (once ? "single" : "many"));
		SharedPreferences reportPrefs = context.getSharedPreferences("MarketingEmpireData", context.MODE_PRIVATE);
		// Checks that the key exists rather than its value. Nothing is sent before a referrer has
		// been stored, but reports are allowed while the install itself is still unsynced.
		if (!reportPrefs.contains("SyncedInstall")) return;
		if (once && reportPrefs.getBoolean("Synced"+action, false)) return;
		Log.i(tag, "reportAction executing");
		ActionReportTask actionReportTask = new ActionReportTask(context, action);
		actionReportTask.execute(new Void[0]);
	}
	
	/**
	 * Writes each pair as a string, overwriting keys of the same name. It resets SyncedInstall to
	 * false so a new referrer triggers a fresh Install report.
	 */
	private static void storeParams(Context context, Map params)
	{
		SharedPreferences prefs = context.getSharedPreferences("MarketingEmpireData", context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		for (Iterator i = params.keySet().iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			editor.putString(key, (String)params.get(key));
		}
		
		editor.putBoolean("SyncedInstall", false);
		
		editor.commit();
	
	}

	public static void reportInstall(Context context)
	{
		reportAction(context, "Install", true);
	}
	
	/**
	 * After normal processing the broadcast is forwarded once to the chained receiver. On a
	 * processing error it is forwarded from the catch block and the error is rethrown, but the
	 * error is swallowed when no chain is configured.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Touching the extras forces them to be unparcelled, so malformed extras fail here
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) extras.containsKey(null);
		} catch (Exception e) {
			try
			{
				PackageManager pm = context.getPackageManager();
				// Reads this receiver's own manifest meta-data. ChainReceiver must name a
				// BroadcastReceiver class with a no-argument constructor, since the class is
				// instantiated by reflection.
				ActivityInfo receiverInfo = pm.getReceiverInfo(new ComponentName(context, "com.velneza.referrer.ReferrerReceiver"), PackageManager.GET_META_DATA);
				if ((receiverInfo != null) && (receiverInfo.metaData != null) && (receiverInfo.metaData.getString("ChainReceiver") != null)) {
					(((BroadcastReceiver)Class.forName(receiverInfo.metaData.getString("ChainReceiver")).newInstance())).onReceive(context, intent);
				} else Log.i(tag, "Activity info not found or no chaining");
			} catch (Exception ee) {
				Log.e(tag, "exception with chaining:"+ee.toString());
			}
			// Malformed extras skip referrer handling entirely.
			return;
		} 
		try {
			// Other actions only reach the forwarding step. A null action throws and takes the
			// error path below.
			if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				Map params = new HashMap();

				SharedPreferences prefs = context.getSharedPreferences("MarketingEmpireData", context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				Log.i(tag, "got tracking intent");

				String referrer = intent.getStringExtra("referrer");
				// A missing or empty referrer stores nothing and sends no report.
				if ((referrer != null) && (referrer.length() != 0)) {
					editor.putString("Referrer", referrer);
					editor.commit();
					
					Log.i(tag, "got tracking referer:"+referrer);

					// For example, "utm_source=abc&utm_medium=cpc" yields two pairs. "x=a=b"
					// splits into three parts and is dropped, as is "flag" with no '='. Each side
					// is URL-decoded, so "a%20b" becomes "a b", and a decoding error drops only
					// that pair.
					String[] aparams = referrer.split("&");
					for (int i = 0; i < aparams.length; i++) {
						try {
							String[] paramData = aparams[i].split("=");
							if (paramData.length == 2) {
								Log.i(tag, "got param "+aparams[i]);
								Log.i(tag, "got param "+java.net.URLDecoder.decode(paramData[0], "UTF-8")+":"+java.net.URLDecoder.decode(paramData[1], "UTF-8"));
								params.put(java.net.URLDecoder.decode(paramData[0], "UTF-8"),java.net.URLDecoder.decode(paramData[1], "UTF-8"));
							}
						} catch (Exception e) {};
					}
					// Storing must come first, because reportAction returns early unless the
					// SyncedInstall key written here exists.
					storeParams(context, params);
					reportInstall(context);
				}
			}
		} catch (Throwable e) {
			try {
				PackageManager pm = context.getPackageManager();
				ActivityInfo receiverInfo = pm.getReceiverInfo(new ComponentName(context, "com.velneza.referrer.ReferrerReceiver"), PackageManager.GET_META_DATA);
				if ((receiverInfo != null) && (receiverInfo.metaData != null) && (receiverInfo.metaData.getString("ChainReceiver") != null)) {
					(((BroadcastReceiver)Class.forName(receiverInfo.metaData.getString("ChainReceiver")).newInstance())).onReceive(context, intent);
				} else {
					Log.i(tag, "Activity info not found or no chaining");
					return;
				}
			} catch (Exception ee) {
				Log.e(tag, "exception with chaining:"+ee.toString());
			}
			// The original error is propagated to the caller after forwarding.
			throw e;
		}
		// Normal completion forwards the broadcast to the chained receiver, if one is configured.
		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo receiverInfo = pm.getReceiverInfo(new ComponentName(context, "com.velneza.referrer.ReferrerReceiver"), PackageManager.GET_META_DATA);
			if ((receiverInfo != null) && (receiverInfo.metaData != null) && (receiverInfo.metaData.getString("ChainReceiver") != null)) {
				(((BroadcastReceiver)Class.forName(receiverInfo.metaData.getString("ChainReceiver")).newInstance())).onReceive(context, intent);
			} else Log.i(tag, "Activity info not found or no chaining");
		} catch (Exception e) {
			Log.e(tag, "exception with chaining:"+e.toString());
		}
	}
}
