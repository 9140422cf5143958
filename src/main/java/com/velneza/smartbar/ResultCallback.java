/*
 * Receives the response body of a ServerNotifyTask on the main thread, which is an empty string
 * when the request failed.
 */
package com.velneza.smartbar;

interface ResultCallback {
    public void onResult(String result);
}
