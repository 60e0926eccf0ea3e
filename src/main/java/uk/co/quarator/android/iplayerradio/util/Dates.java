/*
 * Static helpers that turn millisecond times and durations into display text and convert date
 * strings from one format to another. The "time left" methods cascade from days to hours to
 * minutes. Each hands off to the next smaller unit when its own truncated count is zero.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.android.iplayerradio.R;

public class Dates {
	
	private static final long ONE_SECOND = 1000;
	private static final long ONE_MINUTE = 60 * ONE_SECOND;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long TWENTY_FOUR_HOURS = 24 * ONE_HOUR;
	
	public static final String DOWNLOADS_DISPLAY_FORMAT = "dd/MM/yyyy";
	public static final String DOWNLOADS_METADATA_FORMAT = "yyyy-MM-dd HH:mmZ";

	public static final String SLASH_PROGRAMMES_GMT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String ION_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String PODCAST_EPISODE_PUBDATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	public static final String HOURSE_AND_MINUTES_ACCESSIBILITY_FORMAT = "' 'h mm a";
	public static final String HOURS_AND_MINUTES_DIAL_FORMAT = "' 'H:mm";
	public static final String FULL_DAY_AND_MONTH_AND_TIME = "EEEE dd MMM HH:mm";

	public static int getDayOffset(Date date1, Date date2) {
		// Integer division counts whole 24-hour blocks since the epoch in UTC, so the result
		// counts UTC midnights crossed. For example, 23:00 and 01:00 on the next UTC day give 1.
		long date1Days = date1.getTime() /TWENTY_FOUR_HOURS;
		long date2Days = date2.getTime() /TWENTY_FOUR_HOURS;
		return (int) ((date2Days - date1Days));
	}
	
	public static String formatDurationPart(long duration, long unitSize, long nextUnitSize, int singularResourceId, int pluralResourceId, boolean addPrepadding, Context context) {
		// div is the total count of this unit, and the modulo keeps only the part below the next
		// unit. For example, 3725000 ms with ONE_MINUTE and 60 gives 62, then 2.
		long div = duration / unitSize;
		long duractionValue = div % nextUnitSize;
		String ret = null;
		// A zero part is dropped unless padding is requested, which keeps inner zeros such as the
		// minutes in 1 h 0 min 5 s.
		if ((duractionValue > 0) || addPrepadding) {
			CharSequence unit = context.getText((duractionValue == 1) ? singularResourceId : pluralResourceId);
			ret = Long.toString(duractionValue) + " " + unit;
		}
		return ret;
	}

	public static String formatDuration(long duration, Context context) {
		final long LONG_MAX = Long.MAX_VALUE;
		// Passing Long.MAX_VALUE as the next unit leaves hours unbounded, so 90 hours stays 90.
		String hString = Dates.formatDurationPart(duration, ONE_HOUR, LONG_MAX, R.string.hour, R.string.hours, false, context);
		// Padding chains downward, so seconds are kept at zero only when minutes were printed.
		// 3600000 ms prints 1 hour, 0 minutes and 0 seconds with a trailing space, and anything
		// under one second gives an empty string.
		String mString = Dates.formatDurationPart(duration, ONE_MINUTE, 60, R.string.minute, R.string.minutes, (hString != null), context);
		String sString = Dates.formatDurationPart(duration, ONE_SECOND, 60, R.string.second, R.string.seconds, (mString != null), context);

		StringBuilder builder = new StringBuilder();
		if (hString != null) {
			builder.append(hString).append(" ");
		}
		if (mString != null) {
			builder.append(mString).append(" ");
		}
		if (sString != null) {
			builder.append(sString).append(" ");
		}

		return builder.toString();
	}

	public static String daysLeftTextFor(long now, long availabilityTo) {
		StringBuilder retVal = new StringBuilder();
		long daysLeft = 0;
		// Zero or negative time left keeps the count at 0, which cascades down to "1 MINUTE LEFT".
		long mlsecsLeft = availabilityTo - now;
		if (mlsecsLeft > 0) {
			// toDays truncates, so 47 hours left counts as 1 day and reads "1 DAY LEFT".
			daysLeft = TimeUnit.MILLISECONDS.toDays(mlsecsLeft);
		}
		// More than 30 days left returns an empty string.
		if (daysLeft <= 30) {
			retVal = new StringBuilder(String.valueOf(daysLeft));
			if(daysLeft == 0){
				retVal = new StringBuilder(hoursLeftTextFor(now, availabilityTo));
			}else if(daysLeft == 1){
				retVal.append(" DAY LEFT");
			} else {
				retVal.append(" DAYS LEFT");
			}
		}
		return retVal.toString();
	}

	public static String hoursLeftTextFor(long now, long availabilityTo) {
		long hoursLeft = 0;
		long mlsecsLeft = availabilityTo - now;
		if (mlsecsLeft > 0) {
			hoursLeft = TimeUnit.MILLISECONDS.toHours(mlsecsLeft);
		}
		
		String hoursLeftString;
		
		if(hoursLeft == 0){
			hoursLeftString = minutesLeftTextFor(now, availabilityTo);
		}else if (hoursLeft == 1){
			hoursLeftString = "1 HOUR LEFT";
		}else{
			hoursLeftString = String.valueOf(hoursLeft) + " HOURS LEFT";
		}
		
		return hoursLeftString;
	}
	
	public static String minutesLeftTextFor(long now, long availabilityTo){
		long minsLeft = 0;
		long mlsecsLeft = availabilityTo - now;
		if (mlsecsLeft > 0) {
			minsLeft = TimeUnit.MILLISECONDS.toMinutes(mlsecsLeft);
		}
		String minsLeftString;
		
		// Anything under two whole minutes reads as "1 MINUTE LEFT", including time that has
		// already run out.
		if (minsLeft <= 1){
			minsLeftString = "1 MINUTE LEFT";
		}else{
			minsLeftString = String.valueOf(minsLeft) + " MINUTES LEFT";
		}
		
		return minsLeftString;
	}

	public static String daysLeftTextFor(Date now, Date availabilityTo) {
		return daysLeftTextFor(now.getTime(), availabilityTo.getTime());
	}
	
	/**
	 * A string that does not match inputFormat throws ParseException back to the caller.
	 */
	public static String convertDate(String date, DateFormat inputFormat, DateFormat outputFormat) throws ParseException {
		Date podcastPubDate = inputFormat.parse(date);
		return outputFormat.format(podcastPubDate);
	}
}
