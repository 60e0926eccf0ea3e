/*
 * Models one alarm as a time of day, optional weekdays, an active flag, a snooze length and a
 * string key/value map, and works out when it next fires. The public getNextTime takes the
 * earliest result of the private getNextTime(time, day) over the days array. When days is null it
 * takes the next occurrence of hour:minute instead. In both cases the time is moved earlier by the
 * random offset that applyRandomOffset stores in the map. isRepeated and getNextScheduledDate
 * build on getNextTime, and every calculation resets and reuses the single Calendar held by the
 * instance.
 */
package uk.co.quarator.android.iplayerradio.alarm;

import android.app.Activity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.util.Log;

public class Alarm {

	private static final String TAG = Alarm.class.getName();

	/**
	 * Starts null unless a map is passed in; putValue creates it on first write, and every reader
	 * treats null as empty.
	 */
	private HashMap<String, String> keyValueData;
	protected long id;
	protected boolean active;
	protected int hour;
	protected int minute;
	/**
	 * Null means the alarm is not tied to weekdays; entries are compared against
	 * Calendar.DAY_OF_WEEK values in getNextTime(time, day).
	 */
	protected int[] days;
	private Class<? extends Activity> activity;
	/**
	 * Milliseconds added to the current time when AlarmClock schedules a snooze.
	 */
	private long snooze;
	/**
	 * Wall-clock milliseconds when this object was built or last updated.
	 */
	protected long timeSet;

	private Calendar calendar;

	protected Alarm(int hour, int minute) {
		this(hour, minute, null);
	}

	protected Alarm(int hour, int minute, int day) {
		this(hour, minute, new int[] { day });
	}

	protected Alarm(int hour, int minute, int[] days) {
		// Defaults are id -1, active, no activity, a snooze of 600000 ms (ten minutes), and
		// timeSet set to now.
		this(-1, hour, minute, days, true, null, 10* 60 *1000, System.currentTimeMillis());
	}

	/**
	 * Copies field references, so the days array and the key/value map are shared with the source,
	 * while timeSet is reset to now.
	 */
	protected Alarm(Alarm alarm) {
		this(alarm.getId(), alarm.getHour(), alarm.getMinute(),
				alarm.getDays(), alarm.isActive(), alarm.getActivity(),
				alarm.getSnooze(), System.currentTimeMillis(), alarm.getKeyValueData());
	}

	protected Alarm(long id, int hour, int minute, int[] days, boolean active,
			Class<? extends Activity> activity, long snooze, long timeSet) {
		this(id, hour, minute, days, active, activity, snooze, timeSet, null);
	}

	protected Alarm(long id, int hour, int minute, int[] days, boolean active,
			Class<? extends Activity> activity, long snooze, long timeSet,
			HashMap<String, String> keyValueData) {
		this.id = id;
		this.hour = hour;
		this.minute = minute;
		this.days = days;
		this.active = active;
		this.activity = activity;
		this.snooze = snooze;
		this.timeSet = timeSet;
		this.calendar = Calendar.getInstance();
		this.keyValueData = keyValueData;
	}

	public long getId() {
		return id;
	}

	public int getHour() {
		return hour;
	}

	protected void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	protected void setMinute(int minute) {
		this.minute = minute;
	}

	public int[] getDays() {
		return days;
	}

	protected void setDays(int[] days) {
		this.days = days;
	}

	public boolean isActive() {
		return active;
	}

	protected void setActive(boolean active) {
		this.active = active;
	}

	public Class<? extends Activity> getActivity() {
		return activity;
	}

	protected void setActivity(Class<? extends Activity> activity) {
		this.activity = activity;
	}

	public long getSnooze() {
		return snooze;
	}

	public void setSnooze(long snoozeTime) {
		this.snooze = snoozeTime;
	}

	public long getTimeSet() {
		return timeSet;
	}

	public void setKeyValueData(HashMap<String, String> keyValueData) {
		this.keyValueData = keyValueData;
	}

	public String getValue(String key) {
		return (keyValueData == null) ? null : keyValueData.get(key);
	}

	public void putValue(String key, String value) {
		if (keyValueData == null) {
			keyValueData = new HashMap<String, String>();
		}
		keyValueData.put(key, value);
	}

	public boolean containsKey(String key) {
		return keyValueData != null && keyValueData.containsKey(key);
	}

	public void removeValue(String key) {
		if (keyValueData != null) {
			keyValueData.remove(key);
		}
	}

	public HashMap<String, String> getKeyValueData() {
		return keyValueData;
	}

	public void setTimeSet(long timeSet) {
		this.timeSet = timeSet;
	}
	
	public boolean isRepeated() {
		return isRepeated(System.currentTimeMillis());
	}

	/**
	 * Returns false if days is null. It returns true for every-week alarms, or if the alarm has
	 * not gone off yet. Otherwise it asks whether the next firing, plus ten minutes, still falls
	 * within 7 days (604800000 ms) of the first one. Example: first fired 2 days ago (172800000)
	 * and next fires in 3 days (259200000): 172800000 + 259200000 + 600000 = 432600000 <
	 * 604800000, so true. If the next firing is in 5 days, the sum is 605400000, so false.
	 */
	boolean isRepeated(long currentTime) {
		if (days == null) {
			return false;
		}
		// If the user's chosen a specific day of
		// certain weeks (eg every Tuesday) then we assume they want
		// to keep the alarm into the future, indefinitely.
		if (isEveryWeek()) {
			return true;
		}

		String valueString = getValue("time_first_gone_off");
		if (valueString == null) {
			return true;
		}

		// The stored value must parse as a decimal long; otherwise parseLong throws
		// NumberFormatException.
		long timeFirstGoneOff = Long.parseLong(valueString);
		boolean moreThanAWeekOld = currentTime - timeFirstGoneOff > 604800000L;
		if (moreThanAWeekOld) {
			return false;
		}

		// If less than a week, time to the next alarm is taken
		// into account, to determine if it will trigger again
		// in the next week.
		
		long timeTillNextAlarm = getNextTime(currentTime) - currentTime;
		
		Log.v(TAG, "timeTillNextAlarm: " + timeTillNextAlarm);
		Log.v(TAG, "millisSinceAlarmFirstWentOff: "	+ (currentTime - timeFirstGoneOff));
		Log.v(TAG, "millisInAWeek: 604800000");

		boolean repeat = (currentTime - timeFirstGoneOff + timeTillNextAlarm + 10 * 60 * 1000) < 604800000L;

		Log.v(TAG, "repeat: " + repeat);
		
		return repeat;
	}

	/**
	 * Only presence is checked, so any stored value, even "false", counts as every week.
	 */
	public boolean isEveryWeek() {
		return getValue("every_week") != null;
	}

	/**
	 * Takes the date of the next firing but re-sets hour, minute and second to the configured
	 * values, so the displayed time leaves out the random offset.
	 */
	public Date getNextScheduledDate() {
		long nextTimeMillis = getNextTime(System.currentTimeMillis());
		Calendar displayCalendar = Calendar.getInstance();
		displayCalendar.setTimeInMillis(nextTimeMillis);
		displayCalendar.set(Calendar.HOUR_OF_DAY, hour);
		displayCalendar.set(Calendar.MINUTE, minute);
		displayCalendar.set(Calendar.SECOND, 0);
		return displayCalendar.getTime();
	}

	/**
	 * An empty days array leaves the result at Long.MAX_VALUE, so the alarm never wins in
	 * AlarmClock.getNextActiveAlarm.
	 */
	protected long getNextTime(long time) {
		long alarmTime = Long.MAX_VALUE;
		if (days != null) {
			for (int i = 0; i < days.length; i++) {
				int day = days[i];
				long dayAlarmTime = getNextTime(time, day);
				if (dayAlarmTime < alarmTime) {
					alarmTime = dayAlarmTime;
				}
			}
		} else {
			calendar.setTimeZone(TimeZone.getDefault());
			calendar.setTimeInMillis(time);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, this.minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.MILLISECOND, 0-getRandomOffsetMillis());
			alarmTime = calendar.getTimeInMillis();
			// A time equal to the alarm time counts as passed. Example: at 08:00 with an alarm at
			// 07:30 and no offset, today's 07:30 is passed, so the result is 07:30 tomorrow.
			if (time >= alarmTime) {
				calendar.add(Calendar.DAY_OF_WEEK, 1);
				alarmTime = calendar.getTimeInMillis();
			}
		}
		return alarmTime;
	}
	
	/**
	 * Same as getNextTime, except that the null-days branch subtracts the caller's offset; the
	 * days branch still uses the stored offset through getNextTime(time, day).
	 */
	protected long getNextTimeWithOffset(long time, int offsetInMillis) {
		long alarmTime = Long.MAX_VALUE;
		if (days != null) {
			for (int i = 0; i < days.length; i++) {
				int day = days[i];
				long dayAlarmTime = getNextTime(time, day);
				if (dayAlarmTime < alarmTime) {
					alarmTime = dayAlarmTime;
				}
			}
		} else {
			calendar.setTimeZone(TimeZone.getDefault());
			calendar.setTimeInMillis(time);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, this.minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.MILLISECOND, 0-offsetInMillis);
			alarmTime = calendar.getTimeInMillis();
			if (time >= alarmTime) {
				calendar.add(Calendar.DAY_OF_WEEK, 1);
				alarmTime = calendar.getTimeInMillis();
			}
		}
		return alarmTime;
	}

	/**
	 * A missing key gives an offset of 0.
	 */
	protected int getRandomOffsetMillis() {
		String timeAdjustedMillis = getValue("randomOffsetMillis");
		return timeAdjustedMillis == null ? 0 : Integer.parseInt(timeAdjustedMillis);
	}


	protected void setRandomOffsetMillis(long randomOffsetMilliseconds) {
		putValue("randomOffsetMillis", String.valueOf(randomOffsetMilliseconds));
	}


	/**
	 * Moves forward to the given weekday at hour:minute minus the offset. Example: from Tuesday
	 * (3) to Monday (2), (2 + 7 - 3) % 7 = 6 days ahead. On the same weekday the result stays
	 * today unless that time has passed, in which case it moves a week on.
	 */
	private long getNextTime(long time, int day) {
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		int timeDay = calendar.get(Calendar.DAY_OF_WEEK);
		// This local shadows the days field; it is the number of days ahead, from 0 to 6.
		int days = (day + 7 - timeDay) % 7;
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, this.minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MILLISECOND, 0-getRandomOffsetMillis());
		long alarmTime = calendar.getTimeInMillis();
		if (days == 0) {
			if (time >= alarmTime) {
				calendar.add(Calendar.DAY_OF_WEEK, 7);
				alarmTime = calendar.getTimeInMillis();
			}
		} else {
			calendar.add(Calendar.DAY_OF_WEEK, days);
			alarmTime = calendar.getTimeInMillis();
		}
		return alarmTime;
	}

	@Override
	public String toString() {
		return "Alarm [" + "id:" + id + "," + "hour: " + hour + "," + "minute: "
				+ minute + "," + "days: " + Arrays.toString(days) + ","
				+ "active:" + active + "," + "activity:" + activity + ","
				+ "snoozeTime:" + snooze + "keyValues: " + (keyValueData == null ? "null" : keyValueData.toString()) + "]";
	}
	
	/**
	 * Randomly determine a number of milliseconds between 0 and the given
	 * maximum, by which the alarm is moved earlier.
	 */
	public void applyRandomOffset(long maxAlarmAdjustmentInMilliseconds) {
		// Math.random() is in [0, 1), so the offset ranges from 0 up to but not including the
		// maximum; a maximum of 0 always gives 0.
		long randomOffsetMilliseconds = (long)(Math.random() * (maxAlarmAdjustmentInMilliseconds));
		setRandomOffsetMillis(randomOffsetMilliseconds);
		Log.v(TAG, "scheduleNextAlarm: moving alarm time back by " + randomOffsetMilliseconds + " ms");
	}
}
