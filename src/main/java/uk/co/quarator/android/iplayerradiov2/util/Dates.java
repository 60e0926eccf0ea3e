/*
 * Holds date pattern strings and millisecond helpers for whole-day offsets, localised duration
 * text and expiry notices. formatDuration builds hour, minute and second parts with
 * formatDurationPart. daysLeftTextFor falls back to hoursLeftTextFor, which falls back to
 * minutesLeftTextFor, as the time remaining gets smaller.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.android.iplayerradio.R;

public class Dates {

    public static final long TWENTY_FOUR_HOURS = 86400000;

    public static final String SLASH_PROGRAMMES_GMT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String ION_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String HOURSE_AND_MINUTES_ACCESSIBILITY_FORMAT = "' 'h mm a";

    public static final String HOURS_AND_MINUTES_DIAL_FORMAT = "' 'H:mm";

    public static final String FULL_DAY_AND_MONTH_AND_TIME = "EEEE dd MMM HH:mm";

    /**
     * PodCast pub date format
     */
    public static final String PODCAST_EPISODE_PUBDATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    public static final String DOWNLOADS_METADATA_FORMAT = "yyyy-MM-dd HH:mmZ";
    public static final String DOWNLOADS_DISPLAY_FORMAT = "dd/MM/yyyy";

	public static int getDayOffset(Date d1, Date d2) {
		long t1 = d1.getTime() / Dates.TWENTY_FOUR_HOURS;
		long t2 = d2.getTime() / Dates.TWENTY_FOUR_HOURS;
		// Days are counted from epoch midnight UTC, not elapsed time: 23:00 and 01:00 the next day
		// give 1, although they are two hours apart.
		return (int) (t2 - t1);
	}

	private static final long ONE_SECOND = 1000l;
	private static final long ONE_MINUTE = ONE_SECOND * 60l;
	private static final long ONE_HOUR = ONE_MINUTE * 60l;
	
	public static String formatDurationPart( long duration, long unit, long maxUnits, int singular, int plural, boolean includeZero, Context context )
	{
		// Division and then modulo pick one unit's digit: 3,725,000 ms with ONE_MINUTE and 60
		// gives 62 % 60 = 2.
		duration = duration / unit;
		duration = duration % maxUnits;
		String ret = null;
		if ( duration > 0l || includeZero )
		{
			// A value of exactly 1 uses the singular resource; 0 and anything else use the plural.
			CharSequence name = context.getText( duration == 1l ? singular : plural );
			ret = Long.toString( duration ) + " " + name;
		}
		return ret;
	}
	
	public static String formatDuration( long duration, Context context )
	{
		// Long.MAX_VALUE as the modulus keeps hours from wrapping.
		String hString = formatDurationPart( duration, ONE_HOUR, Long.MAX_VALUE, R.string.hour, R.string.hours, false, context );
		// Once hours are shown, zero minutes and seconds are shown too, e.g. 3,600,000 ms gives "1
		// hour 0 minutes 0 seconds " with the resource words. Below one second every part is null
		// and the result is empty.
		String mString = formatDurationPart( duration, ONE_MINUTE, 60, R.string.minute, R.string.minutes, hString != null, context );
		String sString = formatDurationPart( duration, ONE_SECOND, 60, R.string.second, R.string.seconds, mString != null, context );
		
		StringBuilder builder = new StringBuilder();
		
		if ( hString != null )
		{
			builder.append( hString );
			builder.append( " " );
		}
		if ( mString != null )
		{
			builder.append( mString );
			builder.append( " " );
		}
		if ( sString != null )
		{
			builder.append( sString );
			builder.append( " " );
		}

		// Each part is followed by a space, so non-empty results end with a trailing space.
		return builder.toString();
	}

	/**
	 * Generate text to be used in an expiry notice
	 * Swaps between days, hours and minutes remaining
	 */
	public static String daysLeftTextFor(long nowTime, long availableTime) {
		StringBuilder retVal = new StringBuilder();

		long msRemaining = availableTime - nowTime;

		long daysRemaining = 0;

		if (msRemaining > 0) {
			daysRemaining = TimeUnit.MILLISECONDS.toDays(msRemaining);
		}

		// More than 30 days left gives an empty string.
		if (daysRemaining <= 30) {
			retVal = new StringBuilder(String.valueOf(daysRemaining));

			if (daysRemaining == 0) {
				// Zero days also covers times already past, because negative remaining time leaves
				// the count at 0.
				retVal = new StringBuilder(hoursLeftTextFor(nowTime, availableTime));
			} else if (daysRemaining == 1) {
				retVal.append(" DAY LEFT");
			} else {
				retVal.append(" DAYS LEFT");
			}
		}

		return retVal.toString();
	}

	public static String hoursLeftTextFor(long now, long availableDate) {
		long hoursRemaining = 0;

		long msRemaining = availableDate - now;
		if (msRemaining > 0) {
			hoursRemaining = TimeUnit.MILLISECONDS.toHours(msRemaining);
		}

		// 90 minutes left gives 1 hour, so "1 HOUR LEFT"; under an hour it defers to the minute
		// text.
		return hoursRemaining==0? minutesLeftTextFor(now, availableDate):
				hoursRemaining==1?"1 HOUR LEFT" : String.valueOf(hoursRemaining) + " HOURS LEFT";
	}

	public static String minutesLeftTextFor(long now, long availableDate) {
		long minsRemaining = 0;

		long msRemaining = availableDate - now;
		if (msRemaining > 0) {
			minsRemaining = TimeUnit.MILLISECONDS.toMinutes(msRemaining);
		}

		// Zero or one minute, including times already past, gives "1 MINUTE LEFT".
		return minsRemaining<=1?"1 MINUTE LEFT" : String.valueOf(minsRemaining) + " MINUTES LEFT";
	}

	public static String daysLeftTextFor(Date now, Date availableDate) {
		return daysLeftTextFor(now.getTime(), availableDate.getTime());
	}
	
	/**
	 * Utility method to help with date conversion. <br />
	 * You can use one of the pre-defined date formats.
	 * @param dateToConvert The date to be converted.
	 * @param inputFormat The format of the input date.
	 * @param outputFormat The format of the desired output.
	 * @return a new string containing the <code>dateToConvert</code> in the desired format.
	 * @throws ParseException
	 */
	public static String convertDate(String dateToConvert, DateFormat inputFormat, DateFormat outputFormat) throws ParseException {
		// Throws ParseException when the string does not match inputFormat.
		final Date date = inputFormat.parse(dateToConvert);
		return outputFormat.format(date);
	}
}
