/*
 * Builds a device-specific download URL and starts the archive downloads, and also pairs a URL
 * with an ImageView, which PopupHandler reads as a row's label and icon. startDownload returns
 * early while Config.downloadState is In_Progress and sets it before doing any work. It then makes
 * sure the files directory and its port and land subdirectories exist. Next it appends a
 * screen-size folder and a density folder to Config.baseUrl and starts one ZipDownloadTask per
 * archive.
 */
package com.calmenia.images;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.calmenia.menu.Config;
import com.calmenia.menu.LoadState;

import java.io.File;

public final class ImageSlot {
	public String url;
	public ImageView imageView;

	public ImageSlot(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	private ImageSlot() {

	}

	public static void startDownload(Context ctxt, Handler handle) {
		// A second call during a download returns here, so no duplicate set of tasks is started.
		if (Config.downloadState == LoadState.In_Progress)
			return;
		Config.downloadState = LoadState.In_Progress;

		// Checks if exist folders directories, if not exists, creates that
		// folder directories
		String cacheDir = ctxt.getFilesDir().getAbsolutePath();
		new File(cacheDir).mkdirs();

		String sUrl = Config.baseUrl;

		DisplayMetrics metrics = ctxt.getResources().getDisplayMetrics();
		int screenSize = ctxt.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		// Only normal, large and xlarge add a folder; a small or undefined screen adds none.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			sUrl += "normal/";
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			sUrl += "large/";
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			sUrl += "xlarge/";

		// check to which density bucket this device belongs to
		if (metrics.density <= 0.75) {
			// Density up to 0.75 picks hdpi on a normal screen and ldpi otherwise. For example, a
			// small screen at 0.75 gives baseUrl + "ldpi/".
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				sUrl += "hdpi/";
			else
				sUrl += "ldpi/";

		} else if (metrics.density > 0.75 && metrics.density <= 1.0f) {
			// Density 1.0 lands here, so a normal screen at 1.0 gives baseUrl + "normal/hdpi/".
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				sUrl += "hdpi/";
			else
				sUrl += "mdpi/";

		} else if (metrics.density > 1.0f && metrics.density <= 1.5) {
			sUrl += "hdpi/";

		} else if (metrics.density > 1.5 && metrics.density <= 2.0f) {
			// For example, a large screen at density 2.0 gives baseUrl + "large/xhdpi/".
			sUrl += "xhdpi/";

		} else if (metrics.density > 2.0f) {
			sUrl += "xxhdpi/";
		}

		// Checks if exist folders directories, if not exists, creates that
		// folder directories
		String filepath = ctxt.getFilesDir().getAbsolutePath();
		new File(filepath).mkdirs();

		// Subdirectories for portrait and landscape content, under the files directory; mkdirs
		// does nothing if they already exist.
		new File(filepath + "/port/").mkdirs();
		new File(filepath + "/land/").mkdirs();

		String[] archives = new String[] { "general1.zip",
				"general2.zip", "general3.zip", "port.zip", "icons.zip" };

		// One ZipDownloadTask per archive, all started together. i is the archive's position, 0 to
		// 4.
		for (int i = 0; i < archives.length; i++) {
			// Each task gets the archive name, the full URL prefix and its index, and reports
			// through the same handler.
			ZipDownloadTask task = new ZipDownloadTask(ctxt, handle, archives[i], sUrl,
					i);
			task.execute();
		}

	}
}
