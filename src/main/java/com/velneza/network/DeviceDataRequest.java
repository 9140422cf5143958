/*
 * Builds a form-encoded HTTP POST that describes the device and the host app, for subclasses to
 * send through HttpRequestTask. The constructor creates the request and fills an ordered parameter
 * list. It adds stored and hardware identifiers, build and screen details, an optional HMAC
 * signature, app metadata and the app's permissions. Subclasses then append their own fields
 * through addParam or addParams. When the task runs, sendRequest wraps the whole list as the POST
 * body and hands off to the parent's send.
 */
package com.velneza.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public abstract class DeviceDataRequest extends HttpRequestTask  {
	

	private static final String tag = DeviceDataRequest.class.getSimpleName();
	
	/**
	 * Kept for subclasses, which use it to reach shared preferences after construction.
	 */
	protected Context context = null;
	
	/**
	 * Ordered name/value pairs that become the POST body. Order matters because the signature
	 * covers only the pairs present when it was computed.
	 */
	private List params = null;
	
	
	/**
	 * Computes HMAC-SHA256 of pData under key pKey, with both strings converted using the platform
	 * default charset. The 32-byte digest is returned as 64 lowercase hex characters.
	 */
	public static String hmacSign(String pKey, String pData)
		throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(pKey.getBytes(), "HmacSHA256"));
        return toHex(mac.doFinal(pData.getBytes()));
    }
	
	/**
	 * Emits two characters per byte, high nibble first. For example, byte 0xA5 (stored as -91)
	 * gives (0xA5 & 0xF0) >> 4 = 10, which is 'a', and 0xA5 & 0xF = 5, which is '5', so the result
	 * is "a5". Masking before shifting keeps the sign bits out of the index. Null input returns
	 * null and an empty array returns an empty string.
	 */
	public static String toHex(byte[] bytes) {
		final String digits = "0123456789abcdef";
		if (bytes == null) return null;

		StringBuilder sb = new StringBuilder(2 * bytes.length);
  		for (byte b : bytes) {
   			sb.append( digits.charAt((b & 0xF0) >> 4) ).append( digits.charAt((b & 0xF)) );
  		}
  		return sb.toString();
 	} 	
	
	/**
	 * Lists permissions for this app's own package. It uses the declared permissions if the
	 * package defines any and falls back to the requested ones otherwise, so the two are never
	 * mixed. A failed package lookup yields an empty array.
	 */
	public static JSONArray getRequestedPermissions(Context context) {
		JSONArray permissionsJsonArray = new JSONArray();
		Log.i(tag, context.toString());
		Log.i(tag, context.getPackageName());
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo.permissions != null) {
				for (int i=0; i<packageInfo.permissions.length; i++) {
					permissionsJsonArray.put(packageInfo.permissions[i].name);
				}
			}
			else if (packageInfo.requestedPermissions != null) {
				for (int i=0; i<packageInfo.requestedPermissions.length; i++) {
					permissionsJsonArray.put(packageInfo.requestedPermissions[i]);
				}
			}
		} catch (NameNotFoundException e) {
			Log.e(tag, e.toString());
		}
		
		return permissionsJsonArray;
	}
	
	/**
	 * Joins the telephony device id, ANDROID_ID and Wi-Fi MAC with colons. Each lookup has its own
	 * catch, so a missing service or a denied permission only blanks its own segment. For example,
	 * a device without telephony gives ":<androidId>:<mac>", and three failures give "::".
	 */
	public static String getDeviceIdentifier(Context context) {
		String tmDevice = null;
		try { if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null) tmDevice = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); } catch (Exception e) {};
		String secure = null;
		try {secure = android.provider.Settings.Secure .getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); } catch (Exception e) {};	
		String macAddress = null;
		try { macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(); } catch (Exception e) {};

		if (tmDevice == null) tmDevice = "";
		if (secure == null) secure = ""; 
		if (macAddress == null) macAddress = "";
		return tmDevice + ":" + secure + ":" + macAddress;
	}
	
	/**
	 * Returns a random UUID created on the first call and committed synchronously to private
	 * preferences. Later calls return the same value until the app's data is cleared.
	 */
	public static String getStoredDeviceId(Context context) {
		String id = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("SignedAsyncServerRequestData", context.MODE_PRIVATE);
		if (!sharedPreferences.contains("StoredDeviceId")) {
			id = java.util.UUID.randomUUID().toString();
			Editor editor = sharedPreferences.edit();
			editor.putString("StoredDeviceId", id);
			editor.commit();
		} else id = sharedPreferences.getString("StoredDeviceId", "");
		return id;
	}
	
	/**
	 * The body is set here at execution time rather than in the constructor, so pairs added after
	 * construction are included. If encoding fails, request is nulled and null is returned.
	 */
	@Override
	protected String sendRequest(Void... voids) {
		String response = null;

		try {
			((HttpPost)request).setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
			response = super.sendRequest(voids);
		} catch (java.io.UnsupportedEncodingException exc) {
			Log.i(tag, "exception"+exc.toString()+exc.getStackTrace().toString());
			request = null;
		}
		return response;
		
	}
	
	/**
	 * Order matters. The signature covers only the pairs collected before it. The appId, appver,
	 * sdkver, bundle and permissions pairs, and anything a subclass adds later, are not covered.
	 */
	protected DeviceDataRequest(Context context, String task) {
		super();
		this.context = context;
		params = new ArrayList();
		
		
		try {
			request = new HttpPost();

			((HttpPost)request).setURI(new URI("https://t.tracker.example/"+task));
			Log.i(tag, "https://t.tracker.example/"+task);
			params.add(new BasicNameValuePair("deviceStoredId", getStoredDeviceId(context)));	
			
			params.add(new BasicNameValuePair("deviceId", getDeviceIdentifier(context)));
			
			params.add(new BasicNameValuePair("locale", java.util.Locale.getDefault().toString()));
			
			params.add(new BasicNameValuePair("androidSDK", Integer.toString(Build.VERSION.SDK_INT)));
			params.add(new BasicNameValuePair("device", Build.DEVICE));
			params.add(new BasicNameValuePair("brand", Build.BRAND));
			params.add(new BasicNameValuePair("displayId", Build.DISPLAY));
			params.add(new BasicNameValuePair("hardware", Build.HARDWARE));
			params.add(new BasicNameValuePair("buildId", Build.ID));
			params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
			params.add(new BasicNameValuePair("model", Build.MODEL));
			params.add(new BasicNameValuePair("product", Build.PRODUCT));
			
			
			DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();	

			// Width and height in pixels joined by "x", for example "1080x1920".
			params.add(new BasicNameValuePair("screenSize", Integer.toString(metrics.widthPixels)+"x"+Integer.toString(metrics.heightPixels)));
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The operator name is added only for GSM phones. Other phone types simply omit the
			// key.
			if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)) params.add(new BasicNameValuePair("networkOperator", tm.getNetworkOperatorName()));
			Log.i(tag, "added device data");
			// GET_META_DATA is needed for appInfo.metaData to be filled from the manifest.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Sign the parameters collected so far with the app's configured key
			if ((appInfo.metaData != null) && (appInfo.metaData.containsKey("TrackingHashKey"))) {
				String hashKey = appInfo.metaData.getString("TrackingHashKey");
				// Serializes the current pairs with the same encoder used for the body, so the
				// server can recompute the HMAC over identical text. readStream returns null on
				// failure, and signing is then skipped.
				String urlencodedData = HttpRequestTask.readStream((new UrlEncodedFormEntity(params)).getContent(), 1024);
				if ((urlencodedData != null) && (hashKey != null)) {
					String signed = hmacSign(hashKey, urlencodedData);
					params.add(new BasicNameValuePair("signed", signed));
					Log.i(tag, "signed");
				}
			}
			if ((appInfo.metaData != null) && (appInfo.metaData.containsKey("VelneZaAppId"))) {
				// The manifest value is read as an integer and sent as its decimal string.
				String appid = Integer.toString(appInfo.metaData.getInt("VelneZaAppId"));
				params.add(new BasicNameValuePair("appId", appid));
			}
			String appver = context.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
			// versionName is null when the manifest omits it.
			if (appver == null) appver = "N/A";
			
			params.add(new BasicNameValuePair("appver", appver));
			params.add(new BasicNameValuePair("sdkver", "0.2.22"));
			params.add(new BasicNameValuePair("bundle", appInfo.packageName));
			params.add(new BasicNameValuePair("permissions", getRequestedPermissions(context).toString()));
			
		} catch (Exception exc) {
			Log.i(tag, "exception"+exc.toString()+exc.getStackTrace().toString());
			// Any failure above keeps whatever pairs were already added but discards the request
			// object.
			request = null;
		}
	} 
	
	/**
	 * Appends each map entry as a pair in the map's iteration order. Keys and values are cast to
	 * String, so non-string entries throw ClassCastException. A name already in the list is not
	 * replaced; both pairs are sent.
	 */
	public void addParams(Map params) {
		for (Iterator i = params.keySet().iterator(); i.hasNext(); )
		{
			String key = (String) i.next();
			String value = (String)params.get(key);
			this.params.add(new BasicNameValuePair(key,value));
		}
	}
	
	/**
	 * Appends without checking for an existing pair of the same name.
	 */
	public void addParam(String key, String value) {
		this.params.add(new BasicNameValuePair(key,value));
	}
	

}
