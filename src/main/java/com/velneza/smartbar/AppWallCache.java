/*
 * Stores the downloaded app wall JSON in the private file "appwall.json", reads it back, and
 * records in shared preferences when the last save succeeded. saveJson writes the file and then
 * the timestamp; loadJson returns the whole file as one string. buildUrl picks one of two request
 * endpoints depending on whether an archive id is given.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.velneza.network.DeviceDataRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class AppWallCache {

	/**
	 * Returns null on any I/O error, including a file that has never been saved, since
	 * FileNotFoundException is an IOException.
	 */
	public static String loadJson(Context ctx) {
		try (FileInputStream fis = ctx.openFileInput("appwall.json")) {
			// The bytes are decoded once, whole, so a character split between two reads stays whole.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int read;
			while ((read = fis.read(data)) != -1) {
				buf.write(data, 0, read);
			}
			return buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A non-null archiveId selects the archive endpoint with the device id and that archive id,
	 * and pageNum is not used; null selects the paged endpoint with the density name and the page
	 * number.
	 */
	public static String buildUrl(Context ctx, int pageNum, String archiveId) {

		String url;

		if (archiveId != null) {

			url = "https://t.adwall.example/awi?";

			url += "isappid=" + DeviceDataRequest.getStoredDeviceId(ctx);

			url += "&aaid=" + archiveId;

		} else {

			url = "https://t.adwall.example/aw?";

			url += "isappid=" + DeviceDataRequest.getStoredDeviceId(ctx);

			url += "&density=" + densityName(ctx);

			url += "&pagenum=" + pageNum;

		}
		return url;
	}

	public static void saveLastUpdate(Context ctx, long mills) {
		// commit writes synchronously; its boolean result is not checked here.
		SharedPreferences prefs = ctx.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("LastAppWallUpdate", mills);
		ed.commit();
	}

	/**
	 * On an IOException the stack trace is printed and the stored timestamp stays as it was, so it
	 * only ever marks a completed write.
	 */
	public static void saveJson(Context ctx, String json) {
		try (OutputStream fos = ctx.openFileOutput("appwall.json",
					Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fos)) {
			osw.write(json);
			osw.close();
			fos.close();
			// finally save the current time for the last successful update
			saveLastUpdate(ctx, System.currentTimeMillis());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reduces densityDpi to four names; the TV density is grouped with high, and any unlisted
	 * value, e.g. 640 dpi, becomes medium.
	 */
	private static String densityName(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		int d = metrics.densityDpi;
		String name;
		switch (d) {
		case DisplayMetrics.DENSITY_LOW:
			name = "low";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			name = "medium";
			break;
		case DisplayMetrics.DENSITY_TV:
			name = "high";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			name = "high";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			name = "extrahigh";
			break;
		// 480 dpi is also reported as extrahigh.
		case DisplayMetrics.DENSITY_XXHIGH:
			name = "extrahigh";
			break;
		default:
			name = "medium";
			break;
		}
		return name;
	}

}
