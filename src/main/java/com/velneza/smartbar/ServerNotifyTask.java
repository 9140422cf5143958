/*
 * Performs one HTTP GET on an AsyncTask background thread and hands the response body to an
 * optional ResultCallback on the main thread. doInBackground passes the URL to notifyServer, which
 * logs it and calls fetchContent; onPostExecute then calls deliverResult. Failures are logged and
 * yield an empty string instead of an error.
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

/**
 * The raw AsyncTask type means parameters and results are Objects, which are cast back to String[]
 * and String.
 */
public class ServerNotifyTask extends AsyncTask {
    ResultCallback listener;    
    
    public ServerNotifyTask(ResultCallback listener) {
        super();
        this.listener = listener;
    }
    
    /**
     * This returns the body only for status 200. Any other status or an exception returns the
     * empty builder, so callers cannot tell a failed request from an empty reply.
     */
    private String fetchContent(String url)
    {     
        StringBuilder response = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
      
        try
        {
            HttpResponse execute = client.execute(httpGet);
          
            if(execute.getStatusLine().getStatusCode() == 200 ) {
                BufferedReader br = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
                String line = "";
                // readLine strips line terminators, so a multi-line body is joined without
                // separators.
                while((line = br.readLine()) != null) {    
                    response.append(line);  
                }
            }
            else {
                Log.e(this.toString(), "Failed to download file");
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }  
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            // The connection manager is shut down on every path, which releases the client's
            // connections even after an exception.
            client.getConnectionManager().shutdown();
        }

        return response.toString();
    }
    
    protected String notifyServer(String... params) {
        // Only the first URL is used; extra arguments are ignored, and calling with none throws.
        String url = params[0];

        Log.i("Smartbar", "Notifying server: " + url);
        String response = fetchContent(url);
        
        return response;
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        // This runs on the background thread; the cast requires execute to have been called with a
        // String[].
        return notifyServer((String[]) params);
    }
  
    @Override
    protected void onPostExecute(Object result) {
        // This runs on the main thread after doInBackground, so the listener can touch views.
        deliverResult((String) result);
    }
}
