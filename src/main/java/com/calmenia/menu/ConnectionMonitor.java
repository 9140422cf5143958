/*
 * Tracks network connectivity and keeps a Facebook session restored and refreshed. The constructor
 * records the current connection, registers a ConnectivityReceiver, and starts a SessionRefresher
 * thread that waits on sessionLock. It also starts a HandlerThread that backs TaskHandler. run
 * restores the stored session on each pass and waits on connectLock. The receiver sets connected,
 * wasDisconnected and needsRefresh, and the refresher and this thread read them; these are plain
 * fields shared by three threads.
 */
package com.calmenia.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.facebook.android.SessionStore;
import com.calmenia.FB.FbLogin;
import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;

public final class ConnectionMonitor extends Thread implements Runnable {

    private Context context;

	private boolean running = true;

	boolean wasDisconnected = false,
	needsRefresh;

	Runnable refreshTask;

	Object connectLock = new Object(), sessionLock = new Object();

	private static ConnectionMonitor instance;

	public BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	public boolean connected;

	public Handler handler;

	public ConnectionMonitor(final Context ctx) {
        this.context = ctx;

        // Each construction replaces the static instance, so getInstance returns the latest
        // monitor, or null before the first.
        instance = this;

        // Starts true so the first valid-session wake of SessionRefresher performs a refresh.
        needsRefresh = true;

        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this returns null, which is treated as not connected.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

	    if (activeNetwork != null)
	    	connected = activeNetwork.isConnected();
	    else connected = false;

	    ctx.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	    refreshTask = new RefreshTask(this);

	    FbSessionManager fbSession =  FbSessionManager.getInstance();

	    // The refresher thread starts at once and blocks on sessionLock until the receiver signals
	    // a connect.
	    SessionRefresher refresher =  new SessionRefresher(this, fbSession);
		Thread refresh = new Thread(refresher);
		refresh.start();
		// refreshTask and TaskHandler messages run on this dedicated looper thread, not on the
		// caller's thread.
		HandlerThread ht = new HandlerThread("ConnectionMonitor.TaskHandler");
		ht.start();
		handler = new TaskHandler(this, ht.getLooper());
    }

    final public static ConnectionMonitor getInstance(){
    	return instance;
    }

	@Override
	public final void run() {
		// Each pass restores the stored session, then blocks on connectLock until
		// ConnectivityReceiver notifies it. An interrupt also ends the wait and starts another
		// pass. Online from the start, the receiver sees no change to connected, so the first
		// pass loads once itself.
		boolean starting = connected;
		while(running) {
			  SharedPreferences prefs = InAppService.preferences;

				 // When a stored session is restored, a saved mail means the user is rebuilt from
				 // the saved URI and a message with what 2 and arg1 6 is sent. Otherwise the user
				 // is fetched.
				 if (SessionStore.restore(FbSessionManager.facebook, context))
				 {
					 String mail = prefs.getString("USER_FB_MAIL", "");
					 String uri = prefs.getString("USER_BM_URI", "");

					if (!mail.contentEquals(""))  {
						FbSessionManager.getInstance().userStore.setUser(FbLogin.fromUri(uri));
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = 6;
						handler.sendMessage(msg);
					 }
					 else {
						 FbSessionManager.getInstance().fetchUser();
					 }
				 }
				 if (starting) handler.post(refreshTask);
				 starting = false;
				 // wait must hold connectLock's monitor; the receiver takes the same lock before
				 // notify.
				 synchronized (connectLock) {
		             try {
		            	 connectLock.wait();
		             } catch (InterruptedException e) {
		            	 //consume
		             }
				 }
			 }
	}

}
