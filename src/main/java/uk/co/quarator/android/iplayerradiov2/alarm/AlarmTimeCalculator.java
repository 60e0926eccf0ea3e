/*
 * Computes the next alarm instant. It first finds the next occurrence of the time of day at or
 * after now; when repeat days are set, it then steps forward a day at a time to the first allowed
 * weekday. All methods share one static Calendar, and the public ones are synchronized on the
 * class to guard it.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility functions for calculating the next firing time of the alarm.
 */
public final class AlarmTimeCalculator {

	private static final Calendar calendar = Calendar.getInstance();

	public synchronized static Date nextTriggerTime(final TimeOfDay time, final Date date, final TimeZone timeZone) {
		calendar.setTime(date);
		calendar.setTimeZone(timeZone);
		calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
		calendar.set(Calendar.MINUTE, time.getMinute());
		calendar.set(Calendar.SECOND, 0);

		Date trigger = calendar.getTime();

		// Example: at 08:15 an alarm for 07:00 gives today's 07:00, which is before now, so one
		// day is added. A time equal to now stays on today.
		if (trigger.before(date)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			trigger = calendar.getTime();
		}

		return trigger;
	}

	public synchronized static Date nextTriggerTime(final WeekdayMask days,
													final TimeOfDay time,
													final Date currentTime,
													final TimeZone timeZone) {
		final Date trigger = nextTriggerTime(time, currentTime, timeZone);

		if (days.hasDays()) {
			return advanceToAllowedDay(trigger, days, timeZone);
		}

		return trigger;
	}

	private static Date advanceToAllowedDay(Date date, final WeekdayMask days, final TimeZone timeZone) {
		calendar.setTime(date);
		calendar.setTimeZone(timeZone);

		// At most seven steps cover a full week; a mask that matches no Calendar day leaves the
		// date seven days later.
		for (int attempts = 0; attempts < 7; attempts++) {
			if (days.includesDay(calendar.get(Calendar.DAY_OF_WEEK))) {
				break;
			}

			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}

		return calendar.getTime();
	}

}
