/*
 * Converts AlarmData objects to and from rows of the alarm content provider through the
 * ContentResolver. Insert and update fill a pooled ContentValues with alarmToValues, send it, then
 * return it to the pool. Queries turn each cursor row back into an AlarmData with alarmFromCursor.
 * Day lists and key-value maps are kept as blobs of Java-serialised objects, and the blob helpers
 * swallow any exception and give null instead.
 */
package uk.co.quarator.android.iplayerradio.alarm.data.store;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import uk.co.quarator.android.iplayerradio.alarm.data.AlarmData;
import uk.co.quarator.android.iplayerradio.alarm.util.ObjectPool;
import uk.co.quarator.android.iplayerradio.util.Log;

public class AlarmDataStore {
	private static final String TAG = "AlarmDataStore";

	private Context context;
	private final ContentResolver contentResolver;
	private final ObjectPool<ContentValues> contentValuesPool;

	
	public AlarmDataStore(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
		// The pool clears each ContentValues when validating it, so a reused instance never
		// carries columns from an earlier alarm.
		contentValuesPool = new ObjectPool<ContentValues>() {

			@Override
			protected ContentValues create() {
				return new ContentValues();
			}

			@Override
			public boolean validate(ContentValues values) {
				values.clear();
				return true;
			}

			@Override
			public void expire(ContentValues values) {}
		};
	}
	
	/**
	 * After the insert, setContentUri reads the new row id from the returned URI, so the same
	 * alarm object can then be updated or deleted; a null result from insert ends in
	 * IllegalArgumentException.
	 */
	public void insertAlarm(AlarmData alarm) {
		ContentValues values = contentValuesPool.checkOut();
		alarmToValues(alarm, values);
		Uri contentUri = contentResolver.insert(AlarmData.getContentUri(context), values);
		alarm.setContentUri(contentUri);
		contentValuesPool.checkIn(values);
	}
	
	public List<AlarmData> queryAlarms() {
		return queryAlarms(new Vector<AlarmData>());
	}
		
	/**
	 * The given list is cleared first so one list can be refilled; a null cursor or an empty table
	 * leaves it empty, and the finally block closes the cursor even if turning a row into an alarm
	 * throws.
	 */
	public List<AlarmData> queryAlarms(List<AlarmData> alarms) {
		alarms.clear();
		Cursor cursor = contentResolver.query(AlarmData.getContentUri(context), null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AlarmData alarm = alarmFromCursor(cursor);
					alarms.add(alarm);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alarms;
	}
	
	/**
	 * Targets the alarm's own row URI, so the alarm must already have an id from an insert or a
	 * query, or IllegalStateException is thrown.
	 */
	public void updateAlarm(AlarmData alarm) {
		ContentValues values = contentValuesPool.checkOut();
		alarmToValues(alarm, values);
		contentResolver.update(alarm.getContentUri(), values, null, null);
		contentValuesPool.checkIn(values);
	}
	
	/**
	 * Needs a stored alarm for the same reason as updateAlarm.
	 */
	public void deleteAlarm(AlarmData alarm) {
		contentResolver.delete(alarm.getContentUri(), null, null);
	}
	
	/**
	 * The activity is stored as its full class name, or an empty string when there is none, and
	 * active is stored as 1 or 0; alarmFromCursor reverses exactly these encodings.
	 */
	public ContentValues alarmToValues(AlarmData alarm, ContentValues values) {
		values.clear();
		values.put(AlarmData.HOUR, alarm.getHour());
		values.put(AlarmData.MINUTE, alarm.getMinute());
		values.put(AlarmData.DAYS, daysToBlob(alarm.getDays()));
		values.put(AlarmData.KEY_VALUE_DATA, keyValuesToBlob(alarm.getKeyValueData()));
		values.put(AlarmData.ACTIVE, (alarm.isActive()) ? 1 : 0);
		
		Class<? extends Activity> activityClass = alarm.getActivity();
		if (activityClass != null) {
			values.put(AlarmData.ACTIVITY, alarm.getActivity().getName());
		} else {
			values.put(AlarmData.ACTIVITY, "");
		}
		values.put(AlarmData.SNOOZE, alarm.getSnooze());
		values.put(AlarmData.TIME_SET, alarm.getTimeSet());
		return values;
	}
		
	@SuppressWarnings("unchecked")
	public AlarmData alarmFromCursor(Cursor cursor) { 
		// Columns are found by name, so the order of columns in the provider's result does not
		// matter.
		int idIdx = cursor.getColumnIndex(AlarmData.ID);
		int hourIdx = cursor.getColumnIndex(AlarmData.HOUR);
		int minuteIdx = cursor.getColumnIndex(AlarmData.MINUTE);
		int daysIdx = cursor.getColumnIndex(AlarmData.DAYS);
		int activeIdx = cursor.getColumnIndex(AlarmData.ACTIVE);
		int activityIdx = cursor.getColumnIndex(AlarmData.ACTIVITY);
		int snoozeIdx = cursor.getColumnIndex(AlarmData.SNOOZE);
		int timeSetIdx = cursor.getColumnIndex(AlarmData.TIME_SET);
		int keyValueDataIdx = cursor.getColumnIndex(AlarmData.KEY_VALUE_DATA);

		int id = cursor.getInt(idIdx);
		int hour = cursor.getInt(hourIdx);
		int minute = cursor.getInt(minuteIdx);
		byte[] daysBlob = cursor.getBlob(daysIdx);
		int[] days = daysFromBlob(daysBlob);
		byte[] keyValueDataBlob = cursor.getBlob(keyValueDataIdx);
		HashMap<String,String> keyValues = keyValuesFromBlob(keyValueDataBlob);
		
		boolean active = false;
		// Only the stored value 1 counts as active; any other value reads as inactive.
		if (cursor.getInt(activeIdx) == 1) {
			active = true;
		}
		Class<? extends Activity> activity = null; 
		String activityName = cursor.getString(activityIdx);
		// An empty name is the marker alarmToValues writes for no activity; a name whose class
		// cannot be loaded is logged and also leaves the activity null.
		if (!"".equals(activityName)) { // class name cannot be empty
			try {
				activity = (Class<? extends Activity>) Class.forName(activityName);
			} catch (ClassNotFoundException e) {
				Log.e(TAG,"unable to find activity : "+activityName);
			}
		}
		long snooze = cursor.getLong(snoozeIdx);
		long timeSet = cursor.getLong(timeSetIdx);

		return new AlarmData(id, hour, minute, days, active, activity, snooze, timeSet, keyValues);
	}
	
	/**
	 * A null blob, corrupt bytes or an object that is not an int array all end in the caught
	 * exception, so the alarm gets null days.
	 */
	private int[] daysFromBlob(byte[] blob) {
		int[] days = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(blob);
			ObjectInputStream ois = new ObjectInputStream(bais);
			days = (int[]) ois.readObject();
		} catch (Exception e) {}
		return days;
	}

	/**
	 * Serialises the array with Java object serialisation; if writing fails, the DAYS column
	 * receives null.
	 */
	private byte[] daysToBlob(int[] days) {
		byte[] blob = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(days);
			blob = baos.toByteArray();			
		} catch (Exception e) {}
		return blob;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, String> keyValuesFromBlob(byte[] blob) {
		HashMap<String, String> keyValueData = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(blob);
			ObjectInputStream ois = new ObjectInputStream(bais);
			keyValueData = (HashMap<String, String>) ois.readObject();
		} catch (Exception e) {}
		return keyValueData;
	}
	
	/**
	 * Serialises the whole map, so every key and value must survive Java serialisation; a failure
	 * stores null.
	 */
	private byte[] keyValuesToBlob(HashMap<String, String> keyValues) {
		byte[] blob = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(keyValues);
			blob = baos.toByteArray();			
		} catch (Exception e) {}
		return blob;
	}		
}
