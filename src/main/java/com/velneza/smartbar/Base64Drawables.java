package com.velneza.smartbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images kept in the code as the Base64 text of their PNG files.
 */
public class Base64Drawables {

	/**
	 * The app wall archive that UrlDownloadTask's stub branch answers for its first page.
	 */
	public static final String stubResult = "{\"ArchiveId\": \"1\", \"Items\": []}";

	/**
	 * Returns null when the text is not Base64 or not an image.
	 */
	public static Bitmap decode(String base64Png) {
		try {
			byte[] data = Base64.decode(base64Png, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
