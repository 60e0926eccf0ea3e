/*
 * Reads the hour and minute of two epoch-millisecond instants and passes those four ints to a
 * string resource format.
 */
package uk.co.quarator.android.iplayerradiov2.ui.formatting;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Start and end times of a broadcast as one text, in the form the carousel uses.
 */
public final class DateRangeFormatter {

    private DateRangeFormatter() {
    }

    public static String format(Context context, long startMillis, long endMillis) {
        // One calendar is reused, so the start fields must be read before the end time is set. The
        // calendar uses the default time zone; Locale.UK affects only locale rules.
        Calendar calendar = Calendar.getInstance(Locale.UK);
        calendar.setTimeInMillis(startMillis);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(endMillis);
        // e.g. 09:05 to 10:30 passes 9, 5, 10, 30; zero padding depends on the resource's format
        // string.
        return context.getString(R.string.carousel_start_end_time_format, startHour, startMinute,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
