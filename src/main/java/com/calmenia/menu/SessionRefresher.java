package com.calmenia.menu;

import com.calmenia.FB.FbSessionManager;

final class SessionRefresher implements Runnable {

	private ConnectionMonitor monitor;
	private final FbSessionManager fbSession;

	SessionRefresher(ConnectionMonitor monitor, FbSessionManager fbSession) {
		this.monitor = monitor;
		this.fbSession = fbSession;
	}


	 @Override
	 public final void run() {
		// Each connect notify wakes this loop. It refreshes only with a valid session and
		// needsRefresh set, then schedules refreshTask 300000 ms (5 minutes) later in place of
		// one still pending.
		while (true) {
			synchronized (monitor.sessionLock) {
		             try {
		            	 monitor.sessionLock.wait();
		             } catch (InterruptedException e) {
		            	 //consume
		             }
				 }

			if (FbSessionManager.facebook.isSessionValid()  && monitor.needsRefresh) {
				fbSession.refreshSession();
				fbSession.loadNotifications();
				fbSession.loadFeed();
				monitor.needsRefresh = false;
				monitor.handler.removeCallbacks(monitor.refreshTask);
				monitor.handler.postDelayed(monitor.refreshTask, 300000);
			}
 		}
	}

}
