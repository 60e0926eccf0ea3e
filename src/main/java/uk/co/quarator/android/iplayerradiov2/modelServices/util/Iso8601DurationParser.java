/*
 * Converts an ISO 8601 style duration such as PT1H30M into milliseconds by adding its hour, minute
 * and second parts; a unit letter that is absent adds zero.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

public final class Iso8601DurationParser {

	private static final long SECOND_MILLISECONDS = 1000L;
	private static final long MINUTE_MILLISECONDS = 60 * SECOND_MILLISECONDS;
	private static final long HOUR_MILLISECONDS = 60 * MINUTE_MILLISECONDS;

	public static long parse(String duration) {
		long durationMS = 0;
		
		durationMS += getDurationForUnit(duration, "H", HOUR_MILLISECONDS);
		durationMS += getDurationForUnit(duration, "M", MINUTE_MILLISECONDS);
		durationMS += getDurationForUnit(duration, "S", SECOND_MILLISECONDS);
		
		return durationMS;
	}

	private static long getDurationForUnit(String duration, String unit, long unitMilliseconds) {
		long durationMilliseconds = 0;
		final int unitIndex = duration.indexOf(unit);
		
		if(unitIndex > 0) {
			int digitStart = unitIndex - 1;
			// Walks left over the digits just before the unit letter; for PT1H30M the M is at
			// index 6 and the walk stops at the H, giving 30, which is 1,800,000 ms.
			while(digitStart > 0 && Character.isDigit(duration.charAt(digitStart - 1))) {
				digitStart--;
			}
			
			Integer unitQuantity = Integer.valueOf(duration.substring(digitStart, unitIndex));
			durationMilliseconds += (unitQuantity * unitMilliseconds);
		}
		
		return durationMilliseconds;
	}

}
