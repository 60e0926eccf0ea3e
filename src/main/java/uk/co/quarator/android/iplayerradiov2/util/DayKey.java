/*
 * Identifies a calendar day by packing its year and day of year into one long, so timestamps on
 * the same day are equal and hash alike.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import java.util.Calendar;
import java.util.Locale;

public final class DayKey {
	private final long dayKey;

	public DayKey(long milli) {
		Calendar calendar = Calendar.getInstance(Locale.UK);
		calendar.setTimeInMillis(milli);

		long year = calendar.get(Calendar.YEAR);
		long dayNumber = calendar.get(Calendar.DAY_OF_YEAR);
		// The year goes in the high 32 bits and the day of year (1 to 366) in the low bits.
		this.dayKey = (year << 32) + dayNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DayKey dayKey1 = (DayKey) o;

		if (dayKey != dayKey1.dayKey) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (dayKey ^ (dayKey >>> 32));
	}

	/**
	 * Rebuilds the start of that day in the default time zone, reading the low half as the day and
	 * the high half as the year.
	 */
	public long toMillis() {
		Calendar calendar = Calendar.getInstance(Locale.UK);
		calendar.clear();
		calendar.set(Calendar.DAY_OF_YEAR, (int) dayKey);
		calendar.set(Calendar.YEAR, (int) (dayKey >> 32));
		return calendar.getTimeInMillis();
	}
}
