/*
 * Holds one alarm's settings and turns them into display text: hour and minute in 24-hour form,
 * repeat days as Calendar day constants, an active flag, an Activity class, a snooze length in
 * milliseconds and a map of string values. Every constructor ends in the seven-argument one, which
 * runs each setter, so the range checks on hour, minute and snooze also apply at construction.
 * Setters that validate or change scheduling return this, so calls can be chained.
 */
package uk.co.quarator.android.iplayerradio.alarm.descriptor;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.alarm.Alarm;

public class AlarmDescriptor {

  private static final long SECOND = 1000L;
  /**
   * Durations are in milliseconds, so the default snooze works out to 600000 ms.
   */
  public static final long MINUTE = 60000L;
  public static final long HOUR = 3600000L;
  public static final long DEFAULT_SNOOZE_TIME = 10 * MINUTE;
  private int hour;
  private int minute;
  /**
   * Values are Calendar day constants (SUNDAY = 1 to SATURDAY = 7) and are used directly as
   * indexes into the short weekday names; null or empty means the alarm never repeats.
   */
  private int[] days;
  private boolean active;
  private Class<? extends Activity> activity;
  private long snooze;
  /**
   * May be null; getValue, putValue and removeValue each handle that, and putValue creates the map
   * when first needed.
   */
  private HashMap<String, String> keyValueData;
  
  public AlarmDescriptor(final Calendar calendar) {
    // A null argument cannot match the int overload, so this resolves to the int[] constructor and
    // leaves days null.
    this(calendar, null);
  }
  
  public AlarmDescriptor(final Calendar calendar, int day) {
    this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), day);
  }
  
  public AlarmDescriptor(final Calendar calendar, int[] days) {
    this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), days, true);
  }

  public AlarmDescriptor(final int hour, final int minute) {
    this(hour, minute, null, true);
  }
  
  public AlarmDescriptor(final int hour, final int minute, final int day) {
    this(hour, minute, new int[] {day}, true, null, DEFAULT_SNOOZE_TIME);
  }
  
  public AlarmDescriptor(final int hour, final int minute, final int[] days) {
    this(hour, minute, days, true, null, DEFAULT_SNOOZE_TIME);
  }
  
  public AlarmDescriptor(final int hour, final int minute, final int[] days, final boolean active) { 
    this(hour, minute, days, active, null, DEFAULT_SNOOZE_TIME);
  }

  public AlarmDescriptor(final int hour, final int minute, final int[] days, final boolean active, final Class<? extends Activity> activity) {
    this(hour, minute, days, active, activity, DEFAULT_SNOOZE_TIME);
  }
  
  public AlarmDescriptor(final Alarm alarm) {
    // Takes the alarm's map reference as is; setKeyValueData stores whatever map it is handed.
    this(alarm.getHour(), alarm.getMinute(), alarm.getDays(), alarm.isActive(), alarm.getActivity(), alarm.getSnooze(), alarm.getKeyValueData());
  }
  
  public AlarmDescriptor(final int hour, final int minute, final int[] days, final boolean active, final Class<? extends Activity> activity, final long snooze) {
    this(hour, minute, days, active, activity, snooze, new HashMap<String,String>());
  }

  public AlarmDescriptor(final int hour, final int minute, final int[] days, final boolean active, final Class<? extends Activity> activity, final long snooze, final HashMap<String,String> keyValueData) {
    setHour(hour);
    setMinute(minute);
    setDays(days);
    setActive(active);
    setActivity(activity);
    setSnooze(snooze);
    setKeyValueData(keyValueData);
  }
  
  public int getHour() {
    return hour;
  }

  public AlarmDescriptor setHour(final int newHour) {
    if(newHour < 0 || newHour > 23) {
      throw new IllegalArgumentException("hour must be in 24h format: " + newHour);
    }
    this.hour = newHour;
    return this;
  }
  
  public int getMinute() {
    return minute;
  }

  public AlarmDescriptor setMinute(final int newMinute) {
    if(newMinute <0 || newMinute > 59) {
      throw new IllegalArgumentException("minute must have a value between 0 and 59: " + newMinute);
    }
    this.minute = newMinute;
    return this;
  }
  
  public int[] getDays() {
    return days;
  }
  
  public AlarmDescriptor setDays(int[] days) {
    this.days = days;
    return this;
  }

  public boolean isActive() {
    return active;
  }
  
  public String getValue(final String key) {
    return keyValueData == null ? null : keyValueData.get(key);
  }
  
  public void putValue(final String key, final String value) {
    if(keyValueData == null) {
      keyValueData = new HashMap<String, String>();
    }
    keyValueData.put(key, value);
  }
  
  public void removeValue(final String key) {
    if(keyValueData != null) {
      keyValueData.remove(key);
    }
  }
  
  public void setKeyValueData(HashMap<String, String> keyValueData) {
    this.keyValueData = keyValueData;
  }

  public HashMap<String, String> getKeyValueData() {
    return keyValueData;
  }

  public AlarmDescriptor setActive(boolean active) {
    this.active = active;
    return this;
  }
  
  public Class<? extends Activity> getActivity() {
    return activity;
  }

  public AlarmDescriptor setActivity(Class<? extends Activity> activity) {
    this.activity = activity;
    return this;
  }

  public long getSnooze() {
    return snooze;
  }

  public AlarmDescriptor setSnooze(long snooze) {
    // Zero passes the check, so a snooze of 0 ms is accepted.
    if(snooze < 0){
      throw new IllegalArgumentException ("snooze must have a positive value : "  + snooze);
    }
    this.snooze = snooze;
    return this;
  }

  /**
   * Uses the device's 12/24-hour setting; for example, 0:05 gives "00:05" or "12:05 AM", and 13:05
   * gives "13:05" or "1:05 PM".
   */
  public String getTimeAsString(Context context) {
    final DecimalFormat centiFormat = new DecimalFormat("#00");
    final DecimalFormat deciFormat = new DecimalFormat("#0");
    return DateFormat.is24HourFormat(context) ? centiFormat.format(hour) + ":" + centiFormat.format(minute) :
      deciFormat.format((hour == 0 || hour == 12) ? 12 : hour % 12) + ":" + centiFormat.format(minute) + " " + (hour >= 12 ? "PM" : "AM");
  }
  
  public String getDaysAsString() {
    String descriptor;
    if (days == null || days.length == 0) {
      descriptor = "NEVER";
    }
    else {
      final List<Integer> weekends = Arrays.asList(new Integer[]{Calendar.SUNDAY, Calendar.SATURDAY});
      final List<Integer> weekdays = Arrays.asList(new Integer[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY});
      final List<Integer> daysList = new ArrayList<Integer>();
      for (int i = 0; i < days.length; i++) { 
        daysList.add(days[i]);
      }
      final int numSelectedDays = daysList.size();
      // Seven entries count as every day without checking which values they are.
      if(numSelectedDays == 7) {
        descriptor = "EVERY DAY";
      }
      else if(numSelectedDays == 2 && daysList.containsAll(weekends)) {
        descriptor = "WEEKENDS";
      }
      else if(numSelectedDays == 5 && daysList.containsAll(weekdays)) {
        descriptor = "WEEKDAYS";
      }
      else {
        descriptor = "";
        // Short names come from the default locale and are indexed by the Calendar constants, so
        // in English {MONDAY, WEDNESDAY} gives "MON, WED", in array order.
        final String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        for(Integer day: daysList) {
          if(!descriptor.equals("")) {
            descriptor += ", ";
          }
          descriptor += weekDays[day].toUpperCase();
        }
      }
    }
    return descriptor;
  }
}
