/*
 * Sends one named action plus all stored referrer fields to the tracking endpoint. Once a response
 * arrives, it records the action as synced in the preferences that ReferrerReceiver reads.
 */
package com.velneza.referrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velneza.network.DeviceDataRequest;

class ActionReportTask extends DeviceDataRequest {
	
	private String action = null;
	
	/**
	 * A null result means failure or a non-200 status, so the flag stays unset and a later
	 * reportAction can resend. The key is "Synced" plus the action; for "Install" this overwrites
	 * the false value stored by storeParams.
	 */
	protected void markSynced(String response) {
		if (response == null) return;
		SharedPreferences reportPrefs = context.getSharedPreferences("MarketingEmpireData", context.MODE_PRIVATE);
		Editor editor = reportPrefs.edit();
		editor.putBoolean("Synced"+action, true);
		editor.commit();
	}
	@Override
	protected void onPostExecute(Object result) {
		 markSynced((String)result);
	}

	
	protected ActionReportTask(Context context, String action) {
		super(context, "tracking");
		this.action = action;
		
		addParam("action", action);
		
		addParams(ReferrerReceiver.getTrackingData(context));
	}

}
