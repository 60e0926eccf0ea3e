package co.uk.miraria.downloader.format;

import android.content.res.Resources;

import co.uk.miraria.downloader.util.R;

import java.text.DateFormat;
import java.util.Date;

public class ExpiryFormatter {

    // Returns a formatted string containing the number of days left
    // until a download expires.
    public static String formatExpiryDays(Resources resources, long time, long expiryTime) {
        int expiryDays = getExpiryDays(time, expiryTime);

        // The day count is passed as an int format argument to the string resource.
        return resources.getString(R.string.downloads_expiry_days, expiryDays);
    }

    // Returns a formatted string containing the number of days left
    // until a download expires.
    public static String formatExpiryDays(Resources resources, int expiryDays) {
        return resources.getString(R.string.downloads_expiry_days, expiryDays);
    }

    // Returns a formatted string containing the date on which
    // a download expires.
    public static String formatExpiryDate(Resources resources, long expiryTime) {
        String expiryDate = getExpiryDate(expiryTime);

        return resources.getString(R.string.downloads_expiry_date, expiryDate);
    }

    // Returns a formatted string containing the date on which
    // a download expires.
    public static String formatExpiryDate(Resources resources, String expiryDate) {
        return resources.getString(R.string.downloads_expiry_date, expiryDate);
    }

    public static String getExpiryDate(long expiryTime) {
        // A new instance is made on every call because DateFormat is not thread-safe. It uses the
        // default locale and time zone.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        return getExpiryDate(dateFormat, expiryTime);
    }

    public static String getExpiryDate(DateFormat dateFormat, long expiryTime) {
        Date expiryDate = new Date(expiryTime);

        return dateFormat.format(expiryDate);
    }

    public static int getExpiryDays(long time, long expiryTime) {
        long timeRemaining = expiryTime - time;
        // Any partial day is rounded up, so one millisecond left counts as one day and exactly one
        // day left counts as two. When the download has already expired or expires right now, the
        // result is 0.
        return (timeRemaining > 0 ?  (int)((timeRemaining / FormatUnit.DAY) + 1) : 0);
    }

}
