package uk.co.quarator.android.iplayerradiov2.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reschedules the next alarm whenever a broadcast is received.
 */
public final class AlarmClockReceiver extends BroadcastReceiver {

	/**
	 * Whatever the broadcast's action, the scheduler recomputes and re-registers the next alarm
	 * from the stored settings.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final AlarmScheduler scheduler = AlarmSchedulerProvider.getScheduler(context);

		scheduler.scheduleNextAlarm();
	}

}
