/*
 * Downloads the text of one URL on a background thread and hands it to a DownloadCallback on the
 * main thread. doInBackground passes the URLs to fetch, which uses only the first and returns
 * download's text. onPostExecute passes that string to deliver, which skips a null callback.
 */
package com.velneza.smartbar;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlDownloadTask extends AsyncTask<String, Integer, String> {

	private boolean useStub = false;
	
	DownloadCallback callback;

	public UrlDownloadTask(DownloadCallback callback){
		this.callback = callback;
	}

	private String download(String url) {
		// Lines are appended without separators, so a body with "a" and "b" on two lines comes
		// back as "ab".
		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		
		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();

			// Any status other than 200 is logged and yields an empty string; an exception after
			// some lines were read returns those lines.
			if (statusCode == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(toString(), "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether the request succeeded or failed, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
		return builder.toString();
	}

	protected String fetch(String... url) {
		
		// An empty argument array would throw here, and any further URLs are ignored.
		String uri = url[0];
		
		Log.i("VelneZa","Downloading url: "+uri);
		
		String downloadResult;
				
		if(useStub) {
			String[] us = uri.split("pagenum=");
			int pagenum = Integer.parseInt(us.length>=2 ? us[1] : "2222222");
			if(pagenum<2)
				downloadResult = Base64Drawables.stubResult;
			else
				downloadResult = "{\"ArchiveId\": 2991}";
		}
		else {
			downloadResult = download(uri);
			if (downloadResult == null || downloadResult.length() == 0 ) {
				downloadResult = "";
			} 
		}
		
		return downloadResult;
	}

	protected void deliver(String result) {
		if (callback != null)
			callback.onResult(result);
	}

	@Override
	protected String doInBackground(String... urls) {
		return fetch(urls);
	}

	@Override
	protected void onPostExecute(String result) {
		deliver(result);
	}

}
