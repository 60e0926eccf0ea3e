/*
 * Routes alarm scheduling through AlarmManager and picks the call by the running SDK level:
 * setAlarmClock from 21, setExact from 19, and plain set below that. The stored settings are read
 * only by isAlarmClockSet, which combines the saved enabled flag with what the system reports.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;

/**
 * Facade over the AlarmManager which picks the right scheduling call for each version of
 * Android.
 */
public final class AlarmManagerWrapper {

	/**
	 * Read once per instance; every version check below compares against this value.
	 */
	private final int sdkVersion = Build.VERSION.SDK_INT;
	private final AlarmManager alarmManager;
	private final AppSettings settings;

	public AlarmManagerWrapper(final Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		settings = SettingsLookup.resolveSettings(context);
	}

	/**
	 * Below SDK 21 the show intent is unused and the call falls back to an exact RTC_WAKEUP alarm
	 * for the same instant.
	 */
	@TargetApi(21)
	public void scheduleAlarmClock(final long alarmTimeMillis,final PendingIntent showIntent, final PendingIntent operation) {
		if (sdkVersion >= 21) {
			final AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarmTimeMillis, showIntent);
			alarmManager.setAlarmClock(info, operation);
		} else {
			scheduleExact(AlarmManager.RTC_WAKEUP, alarmTimeMillis, operation); 
		}
	}

	@TargetApi(21)
	public void scheduleExact(final int type, final long triggerAtMillis, final PendingIntent operation) {
		if (sdkVersion >= 19) {
			alarmManager.setExact(type, triggerAtMillis, operation);
		} else {
			alarmManager.set(type, triggerAtMillis, operation);
		}
	}

	public void cancel(final PendingIntent operation) {
		alarmManager.cancel(operation);
	}

	/**
	 * From SDK 21 the stored flag counts only when the system also reports some next alarm clock;
	 * below 21 the stored flag alone decides.
	 */
	@TargetApi(21)
	boolean isAlarmClockSet() {
		final boolean alarmEnabled = settings.isAlarmEnabled();

		if (sdkVersion >= 21) {
			final AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
			return alarmEnabled && nextAlarm != null;
		}

		return alarmEnabled;
	}

}
