/*
 * Holds four shared String constants that act as key names; the class has no state or behavior.
 */
package uk.co.quarator.android.iplayerradio.alarm.descriptor;

public class KeyValues {
  public static final String TIME_FIRST_GONE_OFF = "time_first_gone_off";
  public static final String SNOOZING = "snoozing";
  public static final String EVERY_WEEK = "every_week";
  public static final String RANDOM_OFFSET_MILLIS = "randomOffsetMillis";
}
