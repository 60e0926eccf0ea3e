/*
 * Holds an hour and a minute. The long constructor reads them from an epoch-millis instant in the
 * device's default time zone, as getSnoozeTime does.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import java.util.Calendar;
import java.util.Date;

public final class TimeOfDay {

	private final int hour;
	private final int minute;

	public TimeOfDay(final int hour, final int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public TimeOfDay(final long hourAndMinuteInMillis) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(new Date(hourAndMinuteInMillis));
		this.hour = instance.get(Calendar.HOUR_OF_DAY);
		this.minute = instance.get(Calendar.MINUTE);
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

}
