/*
 * Converts between a Date and a long, using -1 to stand for null in both directions.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.Date;

public class SerialisationUtils {
	
	public static Date longToDate(long serialisedLong) {
			return serialisedLong != -1 ? new Date(serialisedLong) : null;
	}
	
	public static long dateToLong(Date date) {
		return date == null ? -1 : date.getTime();
	}

}
