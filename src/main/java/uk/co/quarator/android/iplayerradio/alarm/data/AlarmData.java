/*
 * Extends Alarm with the column names and content URIs used to store alarms through the alarm
 * content provider. A new instance has id -1 until setContentUri takes the row id from the URI
 * that an insert returns. After that, getContentUri builds and caches the row's URI from that id.
 */
package uk.co.quarator.android.iplayerradio.alarm.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.alarm.Alarm;
import uk.co.quarator.android.iplayerradio.alarm.data.provider.AlarmDataContentProvider;
import uk.co.quarator.android.iplayerradio.alarm.descriptor.AlarmDescriptor;

public class AlarmData extends Alarm {

	public static final String ID = "_id";
	public static final String TIME_SET = "time_set";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String DAYS = "days";
	public static final String ACTIVE = "active";
	public static final String ACTIVITY = "activity";
	public static final String SNOOZE = "snooze";
	public static final String KEY_VALUE_DATA = "key_value_data";

	/**
	 * Generic content type for the alarm entries. 
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.wildcard.alarms";

	/**
	 * Built once per process from the provider authority on the first call to
	 * getContentUri(Context), then reused for all later calls.
	 */
	private static Uri CONTENT_URI;
	public static final Uri getContentUri(Context context) {
		if (CONTENT_URI == null) {
			String authority = AlarmDataContentProvider.getAuthority(context);
			CONTENT_URI = Uri.parse("content://"+authority+"/alarms");
		}
		return CONTENT_URI;
	}

	private Uri contentUri;


	/**
	 * Marks the alarm as not yet stored with id -1 and stamps the time set as now.
	 */
	public AlarmData(AlarmDescriptor alarmDescriptor) {
		this(
				-1, 
				alarmDescriptor.getHour(),
				alarmDescriptor.getMinute(), 
				alarmDescriptor.getDays(),
				alarmDescriptor.isActive(), 
				alarmDescriptor.getActivity(),
				alarmDescriptor.getSnooze(),
				System.currentTimeMillis(),
				alarmDescriptor.getKeyValueData());
	}


	public AlarmData(
			int id, 
			int hour, 
			int minute, 
			int[] days, 
			boolean enabled, 
			Class<? extends Activity> activity,
			long snoozeMinutes,
			long timeSet,
			HashMap<String,String> keyValueData) {
		super(id, hour, minute, days, enabled, activity, snoozeMinutes, timeSet, keyValueData);
	}

	/**
	 * Determines whether the alarm data is deprecated. Deprecation only applies for non-repeated alarms
	 * whose next time is in the past.
	 * 
	 * @return true if the alarm data is deprecated, false otherwise.
	 */
	public boolean isDeprecated() {
		// Only an active, non-repeated alarm can be deprecated: its next time is worked out from
		// when it was set, so a one-off alarm set for 07:00 whose 07:00 has passed reports true.
		boolean deprecated = false;
		if (isActive() && !isRepeated()) {
			long nextTime = getNextTime(getTimeSet());
			if (nextTime < System.currentTimeMillis()) {
				deprecated = true;
			}
		}
		return deprecated;
	}

	
	public Uri getContentUri() {
		// Only a stored alarm has a row URI; an unsaved alarm with id -1 is rejected.
		if (id == -1) {
			throw new IllegalStateException("id is not set");
		}
		if (contentUri == null) {
			// Appends the id to the static base URI, which is filled only by
			// getContentUri(Context), so that method must have run earlier in the process.
			contentUri = Uri.withAppendedPath(CONTENT_URI, Long.toString(id));
		}
		return contentUri;
	}

	public void setContentUri(Uri contentUri) {
		try {
			// For a URI ending in alarms/7 the path segments are "alarms" and "7", so segment 1
			// gives id 7; a null URI, a missing segment or a non-numeric id all become
			// IllegalArgumentException.
			String idValue = contentUri.getPathSegments().get(1);
			id = Long.parseLong(idValue);
			this.contentUri = contentUri;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"id could not be read from content uri : " + contentUri);
		}
	}
}
