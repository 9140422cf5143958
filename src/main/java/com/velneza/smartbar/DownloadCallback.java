/*
 * Receives the downloaded text that UrlDownloadTask hands over after its background fetch.
 */
package com.velneza.smartbar;

interface DownloadCallback {
	public void onResult(String result);
}
