/*
 * Polls for app wall data: each run starts a download of the URL built from the service with 0 and
 * null, sends the reply to a PollResultListener and reposts itself after pollInterval.
 */
package com.velneza.smartbar;

class PollRunnable implements Runnable {
    final VelneZaService service;

    PollRunnable(VelneZaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new UrlDownloadTask(new PollResultListener(this)).execute(new String[] {
            AppWallCache.buildUrl(service, 0, null)
        });
        // Reposted before the download finishes and whatever its result, so polling goes on until
        // this runnable is removed from the handler.
        service.handler.postDelayed(this, service.pollInterval);
    }
}
