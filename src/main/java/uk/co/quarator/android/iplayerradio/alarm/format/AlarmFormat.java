/*
 * Static helpers turn an alarm's time and repeat days into display text. The time is put into a
 * Calendar, which is then formatted with Android's DateFormat pattern. The days become
 * comma-joined short weekday names.
 */
package uk.co.quarator.android.iplayerradio.alarm.format;

import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import uk.co.quarator.android.iplayerradio.alarm.Alarm;

/**
 * Helper class for formatting alarm field.
*/
public class AlarmFormat {

  /**
   * "hh" is a zero-padded 12-hour field with no AM/PM marker, so 13:05 shows as "01:05".
   */
  private static final String TIME_FORMAT = "hh:mm";
  private static final DateFormatSymbols DATE_FORMAT_SYMBOLS = new DateFormatSymbols();
  
  public static CharSequence formatTime(final Alarm alarm) {
    return formatTime(alarm.getHour(), alarm.getMinute());
  }

  public static CharSequence formatTime(final int hour, final int minutes) {
    return formatTime(TIME_FORMAT, hour, minutes);
  }

  public static CharSequence formatTime(final CharSequence dateFormat, final int hour, final int minutes) {
    // Only hour and minute are set; the date and seconds keep their current values, which the
    // default pattern does not show.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minutes);
    return DateFormat.format(dateFormat, calendar);
  }
  
  public static String formatDays(final Alarm alarm) {
    final int[] days = alarm.getDays();
    String text = null;
    // A null days array gives null rather than an empty string; names are joined with a bare
    // comma, for example "Mon,Wed" in English.
    if(days != null){
      final String[] weekdays = DATE_FORMAT_SYMBOLS.getShortWeekdays();
      final StringBuilder builder = new StringBuilder();
      for(int i = 0; i < days.length; i++) {
        final int day = days[i];
        final String weekDay = weekdays[day];
        builder.append(weekDay);
        if(i != days.length-1) {
          builder.append(',');
        }
      }
      text = builder.toString();
    }
    return text;
  }
}
