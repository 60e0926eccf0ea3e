package uk.co.quarator.android.iplayerradiov2.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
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
		// Android versions; startWakefulService takes the wake lock around it.
		startWakefulService(new ContextWrapper(context) {
			@Override
			public ComponentName startService(final Intent service) {
				ContextCompat.startForegroundService(getBaseContext(), service);
				return service.getComponent();
			}
		}, new Intent(context, RadioAlarmPlayerService.class));
	}

}
