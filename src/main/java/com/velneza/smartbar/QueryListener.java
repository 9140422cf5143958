/*
 * Saves each downloaded query reply as app wall JSON, then shows it in the activity; the reply is
 * cached before it is displayed.
 */
package com.velneza.smartbar;

class QueryListener implements DownloadCallback {
    final VelneZaActivity activity;

    QueryListener(VelneZaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String s) {
        AppWallCache.saveJson(activity, s);
        activity.showResults(s);
    }
}
