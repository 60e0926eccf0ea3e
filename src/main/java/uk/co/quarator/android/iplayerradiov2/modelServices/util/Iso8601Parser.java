/*
 * Converts ISO 8601 durations to milliseconds, and ISO 8601 timestamps with a UTC or numeric
 * offset to Date.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Iso8601Parser {

	private static final long HOUR_MILLISECONDS = 60 * 60 * 1000;
	private static final long MINUTE_MILLISECONDS = 60 * 1000;
	private static final long SECOND_MILLISECONDS = 1000;

	/**
	 * Parse PT00H10M18S
	 */
	public static long parseDuration(final String duration) {
		long durationInMilliseconds = 0;

		// A null duration counts as zero.
		if (duration == null) {
			return durationInMilliseconds;
		}

		durationInMilliseconds += getDurationForUnit(duration, "H", HOUR_MILLISECONDS);
		durationInMilliseconds += getDurationForUnit(duration, "M", MINUTE_MILLISECONDS);
		durationInMilliseconds += getDurationForUnit(duration, "S", SECOND_MILLISECONDS);

		return durationInMilliseconds;
	}

	private static long getDurationForUnit(final String duration, final String unit, final long millisecondsPerUnit) {
		long durationInUnit = 0;

		int indexOfUnit = duration.indexOf(unit);
		// Reads the digits just before the first occurrence of the unit letter. In PT00H10M18S, H
		// gives 00, M gives 10 and S gives 18, so the total is 0 + 600000 + 18000 = 618000 ms. A
		// letter at index 0 or absent adds nothing.
		if (indexOfUnit > 0) {
			int indexOfFirstDigitPreceedingDimension = indexOfUnit - 1;
			while (indexOfFirstDigitPreceedingDimension > 0 && Character.isDigit(duration.charAt(indexOfFirstDigitPreceedingDimension - 1))) {
				indexOfFirstDigitPreceedingDimension--;
			}
			int valueOfChar = Integer.valueOf(duration.substring(indexOfFirstDigitPreceedingDimension, indexOfUnit)).intValue();
			durationInUnit += valueOfChar * millisecondsPerUnit;
		}

		return durationInUnit;
	}

	/**
	 * Takes YYYY-MM-DD'T'HH:MM:SS+00:00 or YYYY-MM-DD'T'HH:MM:SSZ
	 */
	public static Date toDate(String iso) throws ParseException {
		iso = iso.replace("Z", "+00:00");
		// In the 25-character form ending +00:00, index 22 is the offset's colon; dropping it
		// leaves +0000, the form SimpleDateFormat's Z parses. Shorter input throws ParseException.
		try {
			// remove the : from the timezone
			iso = iso.substring(0, 22) + iso.substring(23);
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Invalid length", 0);
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso);
	}

}
