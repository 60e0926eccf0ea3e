package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import android.content.res.Resources;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;

/**
 * Util to calculate how the availableTo date is displayed
 */
public final class AvailabilityUtil {

	public static final int MILLISECONDS_IN_A_MINUTE = 60 * 1000; // 60 seconds in a minute * 1000 milliseconds in a second
	public static final int MILLISECONDS_IN_AN_HOUR = MILLISECONDS_IN_A_MINUTE * 60; // 60 minutes in an hour * milliseconds in a minute
	
	/**
	 * Calculates how the availableTo date should be displayed, eg, over 365 days left, 52 days left, 1h 30m left
	 * 
	 * @param availableFrom from date
	 * @param availableTo to date
	 * @param resolver resource resolver
	 * @return The date string e.g. ~ 52 days left, 1h 30m left
	 */
	public static String getAvailabilityDateString(final Date availableFrom, final Date availableTo, final AvailabilityResourceResolver resolver) {
		String dateString = "";
		
		if (availableTo == null) {
			dateString = resolver.getAvailableForOverAYear();
		}else {
			// The day count is truncated to an int; negative counts (availableTo before
			// availableFrom) fall through every branch and return the empty string.
			int daysLeft = (int)DateUtils.daysBetween(availableFrom, availableTo);
			
			if (daysLeft >= 365) {
				dateString = resolver.getAvailableForOverAYear();
			} else if (daysLeft >= 1) {
				dateString = resolver.getAvailableForOverADay(daysLeft);
			} else if (daysLeft >= 0) {
				// Reached only when less than one whole day remains. Example: 5,400,000 ms gives 1
				// hour and 30 minutes, shown as "1h 30m".
				long millisecondsDifference = (availableTo.getTime()-availableFrom.getTime());
				long hoursLeft = millisecondsDifference / MILLISECONDS_IN_AN_HOUR;
				// Subtracts the whole hours first so minutes stay in the range 0 to 59.
				long minutesLeft = (millisecondsDifference-(hoursLeft * MILLISECONDS_IN_AN_HOUR))/MILLISECONDS_IN_A_MINUTE;
				String hoursMinutesLeftString = hoursLeft + "h " + minutesLeft + "m";
				dateString = resolver.getAvailableForLessThanADay(hoursMinutesLeftString);
			}
		}
		
		return dateString;
	}
	
	/**
	 * Util class to resolve the availability string in the correct translation.
	 */
	public static class AvailabilityResourceResolver {

		private final Resources resources;

		public AvailabilityResourceResolver(final Resources resources) {
			this.resources = resources;
		}

		/**
		 * Gets days left over a year string, resolves the string from the resource
		 * @return Days left over a year string
		 */
		public String getAvailableForOverAYear() {
			return resources.getString(R.string.days_left_over_a_year);
		}

		/**
		 * Gets days left string, resolves the string from the resource
		 * @return Days left string
		 */
		public String getAvailableForOverADay(int daysLeft) {
			// The count is passed twice: once to pick the plural form and once as the format
			// argument.
			return resources.getQuantityString(R.plurals.days_left, daysLeft, daysLeft);
		}

		/**
		 * Gets hours & minutes left string, resolves the string from the resource
		 * @return Hours & minutes left string
		 */
		public String getAvailableForLessThanADay(String hoursMinutesLeftString) {
			return resources.getString(R.string.hours_mins_left, hoursMinutesLeftString);
		}
	}
}
