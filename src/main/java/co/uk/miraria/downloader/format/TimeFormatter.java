package co.uk.miraria.downloader.format;

import android.content.res.Resources;

import co.uk.miraria.downloader.util.R;

public class TimeFormatter {

    // Returns a formatted string containing the number of hours for a given time, in the
    // appropriate grammatical number (singular/plural), for the given resource.
    public static String formatHours(Resources resources, int hours) {
        // Zero or negative values return an empty string so that the part is left out of the
        // combined text. Exactly 1 uses the singular resource without an argument.
        return (hours > 1 ? resources.getString(R.string.downloads_time_hours, hours) :
            hours == 1 ? resources.getString(R.string.downloads_time_hour) : "");
    }

    // Returns a formatted string containing the number of minutes for a given time, in the
    // appropriate grammatical number (singular/plural), for the given resource.
    public static String formatMinutes(Resources resources, int minutes) {
        // Same rule as for hours: values up to 0 give an empty string and exactly 1 gives the
        // singular.
        return (minutes > 1 ? resources.getString(R.string.downloads_time_minutes, minutes) :
            minutes == 1 ? resources.getString(R.string.downloads_time_minute) : "");
    }

    // Returns a formatted string containing the number of seconds for a given time, in the
    // appropriate grammatical number (singular/plural), for the given resource.
    public static String formatSeconds(Resources resources, int seconds) {
        // Same rule as for hours and minutes: values up to 0 give an empty string and exactly 1
        // gives the singular.
        return (seconds > 1 ? resources.getString(R.string.downloads_time_seconds, seconds) :
            seconds == 1 ? resources.getString(R.string.downloads_time_second) : "");
    }

}
