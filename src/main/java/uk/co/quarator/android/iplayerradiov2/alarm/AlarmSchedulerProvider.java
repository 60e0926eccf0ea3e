/*
 * Fetches the scheduler held by the application object; the cast needs the app's own Application
 * subclass.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;

/**
 * Looks up the application's alarm scheduler.
 */
public final class AlarmSchedulerProvider {

	public static AlarmScheduler getScheduler(final Context context) {
		return ((BBCiPlayerRadioApp)context.getApplicationContext()).getAlarmScheduler();
	}

}
