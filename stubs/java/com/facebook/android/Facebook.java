/*
 * Stand-in for the old Facebook Android SDK's Facebook class (a sign-in service, not rebuilt here):
 * it holds the access token and makes Graph requests, which go to the stub server
 * (stubs/server.py) as graph.facebook.example so that its answers come from stubs/data/graph.
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
    public static final String GRAPH_BASE_URL = "http://graph.facebook.example/";

    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    /** Milliseconds since 1970 when the token expires; 0 for never. */
    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** GETs a Graph path with the access token and returns the answer's text. */
    public String request(String graphPath) throws IOException {
        String separator = graphPath.contains("?") ? "&" : "?";
        URL url = new URL(GRAPH_BASE_URL + graphPath + separator + "access_token="
                + URLEncoder.encode(accessToken == null ? "" : accessToken, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("Graph answered " + connection.getResponseCode() + " for " + graphPath);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
