/*
 * Does date arithmetic in whole 24-hour periods of milliseconds, ignoring calendars and time
 * zones.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtils {

	public static long daysBetween(Date date, Date date2) {
		return daysBetweenMillis(date.getTime(), date2.getTime());
	}

	private static long daysBetweenMillis(long millis, long millis2) {
		final double timeDifferenceMillis = millis2 - millis;
		// Floor rounds toward negative infinity, e.g. 36 hours gives 1 and minus 12 hours gives
		// -1.
		return (long) Math.floor(timeDifferenceMillis / (1000 * 60 * 60 * 24));
	}

	public static long addDays(Date date, int daysToAdd) {
		return date.getTime() + TimeUnit.DAYS.toMillis(daysToAdd);
	}
}
