/*
 * Handles a poll reply: a non-empty body is cached as app wall JSON, while a null or empty one
 * schedules the service's updateTask on its handler.
 */
package com.velneza.smartbar;

class PollResultListener implements DownloadCallback {

	/**
	 * Gives access to the service whose handler and context the reply uses.
	 */
	final PollRunnable pollTask;

	PollResultListener(PollRunnable pollTask) {
		this.pollTask = pollTask;
	}

	@Override
	public void onResult(String s) {
		if (s != null && s.length() != 0)
			AppWallCache.saveJson(pollTask.service, s);
		else
			// nothing received: try again in an hour
			pollTask.service.handler.postDelayed(pollTask.service.updateTask,
					3600000L);
	}
}
