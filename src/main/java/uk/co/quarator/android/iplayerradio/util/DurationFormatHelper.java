/*
 * Formats a count of seconds as a plural-aware string: in seconds below two minutes, and in
 * rounded minutes from two minutes on.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public class DurationFormatHelper {
	public static String getFormattedDuration(Context context, long durationInSeconds) {
		String formattedDuration;
		if(durationInSeconds < 120L) {
			formattedDuration = context.getResources().getQuantityString(R.plurals.duration_format_seconds, (int)durationInSeconds, durationInSeconds);
		} else {
			// rounded to the nearest minute
			long durationInMinutes = (30L + durationInSeconds) / 60L;
			formattedDuration = context.getResources().getQuantityString(R.plurals.duration_format_minutes, (int)durationInMinutes, durationInMinutes);
		}
		return formattedDuration;
	}
}
