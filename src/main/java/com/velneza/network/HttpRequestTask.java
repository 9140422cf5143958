/*
 * Runs an HTTP request on an AsyncTask background thread and returns the response body as a
 * string. Subclasses assign the request field before execution. doInBackground forwards to
 * sendRequest, which executes the request with a fresh client and decodes a 200 response through
 * readStream.
 */
package com.velneza.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpRequestTask extends AsyncTask {
	
	private static final String tag = HttpRequestTask.class.getSimpleName();
	protected HttpRequestBase request = null;
	
	protected HttpRequestTask() {}
	
	/**
	 * Reads UTF-8 text in chunks of bufSize characters until end of stream, then closes the
	 * reader. bufSize sets only the chunk size, not a length limit. Any IO failure returns null
	 * rather than partial text.
	 */
	protected static String readStream(InputStream inputStream, int bufSize) {
		Reader reader = null;
		char[] readBuffer = new char[bufSize];
		StringBuilder builder = new StringBuilder();
		try {
			reader = new InputStreamReader(inputStream, "UTF-8");
			try {
				int readBytes;
				while ((readBytes = reader.read(readBuffer, 0, readBuffer.length)) >= 0) {
					builder.append(readBuffer, 0, readBytes);
				}
			} finally {
				reader.close();
			}
		} catch (java.io.UnsupportedEncodingException e1) {
			return null;
		} catch (java.io.IOException e) {
			return null;
		}	
		return builder.toString();
	}
	
	
	/**
	 * Only status 200 with an entity yields text. Other statuses, a missing entity or any
	 * exception yield null. A new client is created per call and shut down in finally.
	 */
	protected String sendRequest(Void...voids) {
		String response = null;
		HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				org.apache.http.HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					Log.i(tag, "response good");
					response = HttpRequestTask.readStream(entity.getContent(), 2048);
				}
			}
			else
			{
				Log.i(tag, "response bad");
			}

		} catch (Exception exc) {
			Log.i(tag, "exception"+exc.toString()+exc.getStackTrace().toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
	
	@Override
	protected Object doInBackground(Object ... voids) {
		// The cast works when execute is given a Void array, as ReferrerReceiver does.
		return sendRequest((Void [])voids);
	}
}
