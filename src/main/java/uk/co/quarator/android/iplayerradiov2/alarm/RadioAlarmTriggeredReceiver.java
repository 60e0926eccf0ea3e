package uk.co.quarator.android.iplayerradiov2.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Being wakeful, it holds a wake lock from this broadcast until the service calls
 * completeWakefulIntent.
 */
public final class RadioAlarmTriggeredReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Foreground start lets the service run while the app is in the background on newer
		// Android versions.
		ContextCompat.startForegroundService(context, new Intent(context, RadioAlarmPlayerService.class));
	}

}
