package com.calmenia.menu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.InAppService;

/**
 * Hands the connection monitor's messages to the service: what is the event, arg1 its detail.
 */
final class TaskHandler extends Handler {
    TaskHandler(ConnectionMonitor monitor, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        InAppService service = (InAppService) FbSessionManager.getInstance().serviceRef.get();
        if (service != null) {
            service.notifyEvent(msg.what, msg.arg1);
        }
    }
}
