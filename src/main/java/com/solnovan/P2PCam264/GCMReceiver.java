/*
 * Forwards each received broadcast intent to IOTC_GCM_IntentService.runIntentInService, logs its
 * action and reports RESULT_OK back to the broadcast.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		IOTC_GCM_IntentService.runIntentInService(context, intent);
		Log.i("bb", intent.getAction());
		setResult(Activity.RESULT_OK, null, null);
	}
}
