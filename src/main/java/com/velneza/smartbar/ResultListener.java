/*
 * Shows each downloaded reply in the activity without caching it, unlike QueryListener.
 */
package com.velneza.smartbar;

class ResultListener implements DownloadCallback {
    final VelneZaActivity activity;

    ResultListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String s) {
        activity.showResults(s);
    }
}
