package com.calmenia.menu;

import com.calmenia.FB.FbSessionManager;

/**
 * Refreshes the Facebook session and reloads notifications and feed every five minutes while the
 * session is valid.
 */
final class RefreshTask implements Runnable {
    private final ConnectionMonitor monitor;

    RefreshTask(ConnectionMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (!FbSessionManager.facebook.isSessionValid() || !monitor.connected) return;
        FbSessionManager session = FbSessionManager.getInstance();
        session.refreshSession();
        session.loadNotifications();
        session.loadFeed();
        monitor.handler.postDelayed(this, 300000);
    }
}
