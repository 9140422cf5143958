package com.velneza.smartbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts VelneZaService for any broadcast delivered here; the intent's action is never checked.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent svc = new Intent(context, VelneZaService.class);
		context.startService(svc);
	}

}
