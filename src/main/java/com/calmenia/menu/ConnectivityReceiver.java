/*
 * Reacts to connectivity broadcasts by updating the ConnectionMonitor flags and waking its
 * threads. A connect that follows a drop wakes the run loop through connectLock. A connect while
 * marked offline sets needsRefresh, wakes SessionRefresher through sessionLock, and sends
 * InAppService events 9 then 8. A no-connectivity extra marks the monitor offline.
 */
package com.calmenia.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;

final class ConnectivityReceiver extends BroadcastReceiver {
	private ConnectionMonitor monitor;

	ConnectivityReceiver(ConnectionMonitor connectionMonitor) {
		super();
		 monitor= connectionMonitor;
	}

	  @Override
    public final void onReceive(Context context, android.content.Intent intent) {
	  // Broadcasts without extras are ignored.
	  if (intent.getExtras() != null)
      {
          NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
          if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
          {
              // On the first connect after a drop, connectLock is notified so the monitor restores
              // the session again, and wasDisconnected is cleared.
              if (monitor.wasDisconnected)
              {
					monitor.wasDisconnected = false;
					synchronized (monitor.connectLock) {
			             monitor.connectLock.notify();
					}
              }
              // Only the offline-to-online change acts, so repeated CONNECTED broadcasts don't
              // signal again.
              if (!monitor.connected) {
            	  monitor.needsRefresh = true;
            	  monitor.connected = true;
            	  synchronized (monitor.sessionLock) {
       	             monitor.sessionLock.notify();
       			}
            	  ((InAppService) FbSessionManager.getInstance().serviceRef.get()).notifyEvent(9, 0);
            	  ((InAppService) FbSessionManager.getInstance().serviceRef.get()).notifyEvent(8, 0);
              }
          }
          // Checked independently of the branch above; a missing extra reads as false.
          if(intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE))
         {
			// Clearing needsRefresh makes SessionRefresher skip any refresh until the next connect
			// sets it again.
			monitor.needsRefresh = false;
			monitor.wasDisconnected = true;
			monitor.connected = false;
          }
      }
  }

}
