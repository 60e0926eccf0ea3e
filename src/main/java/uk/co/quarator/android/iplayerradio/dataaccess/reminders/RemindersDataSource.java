/*
 * Keeps programme reminders in the reminders table and pairs each stored row with an exact
 * RTC_WAKEUP alarm that broadcasts the reminder to ReminderBroadcastReceiver. open() must be
 * called before any query, insert or delete, because the database field is only assigned there. A
 * reminder is identified by its pid, station id and start time through IdentityClause. The alarm's
 * PendingIntent uses the reminder's hashCode as its request code, so scheduling and cancelling
 * depend on equal reminders giving equal hash codes.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.alarm.util.ExactAlarmManagerCompat;
import uk.co.quarator.android.iplayerradio.model.Reminder;
import uk.co.quarator.android.iplayerradio.reminders.ReminderBroadcastReceiver;
import uk.co.quarator.android.iplayerradio.util.Log;

public class RemindersDataSource {
	
	private static final String TAG = RemindersDataSource.class.getName();
	
	// Database fields
	private SQLiteDatabase database;
	private RemindersSQLiteHelper dbHelper;
	private ExactAlarmManagerCompat mAlarmManager;
	private final Context context;

	/**
	 * A null context leaves the helper and the alarm manager null, so open() and scheduling need a
	 * non-null context.
	 */
	public RemindersDataSource(Context context) {
		this.context = context;
		if (context != null) {
			dbHelper = new RemindersSQLiteHelper(context);
			mAlarmManager = new ExactAlarmManagerCompat(context);
		}
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Reminder> getReminders() {
		Log.d(TAG, "getting all reminders");
		List<Reminder> reminders = new ArrayList<Reminder>();

		Cursor cursor = database.query(RemindersSQLiteHelper.REMINDERS_TABLE_NAME,
				RemindersSQLiteHelper.ALL_COLUMNS, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				// Indexes follow ALL_COLUMNS: index 0, the id, is skipped, 1 is the date in epoch
				// milliseconds, then pid, station id, title and subtitle.
				Reminder reminder = new Reminder(cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
				reminders.add(reminder);
			} while (cursor.moveToNext());
		}
		// make sure to close the cursor
		cursor.close();
		return reminders;
	}

	public boolean setReminder(Reminder reminder) {
		boolean success = false;
		// make sure it is not already in db
		if (!isReminderSet(reminder)) {
			scheduleReminder(reminder);

			ContentValues values = new ContentValues();
			values.put(RemindersSQLiteHelper.DATE_COLUMN_NAME, reminder.getDate().getTime());
			values.put(RemindersSQLiteHelper.PID_COLUMN_NAME, reminder.getPid());
			values.put(RemindersSQLiteHelper.STATION_ID_COLUMN_NAME, reminder.getStationId());
			values.put(RemindersSQLiteHelper.TITLE_COLUMN_NAME, reminder.getTitle());
			values.put(RemindersSQLiteHelper.SUBTITLE_COLUMN_NAME, reminder.getSubtitle());
			
			String infoMsg = "setting reminder: date=" + reminder.getDate()
					+ ", pid=" + reminder.getPid() + ", stationId=" + reminder.getStationId()
					+ ", title=" + reminder.getTitle() + ", subtitle=" + reminder.getSubtitle();
			Log.d(TAG, infoMsg);
			
			// insertOrThrow throws on failure instead of returning -1, so any row id it returns
			// counts as success.
			success = database.insertOrThrow(RemindersSQLiteHelper.REMINDERS_TABLE_NAME, null, values) >= 0;
		}
		
		return success;
	}
	
	/**
	 * Sets an alarm again for every stored row and leaves the table unchanged.
	 */
	public void rescheduleAllReminders() {
		List<Reminder> reminders = getReminders();
		for(Reminder reminder : reminders) {
			scheduleReminder(reminder);
		}
	}
	
	private void scheduleReminder(Reminder reminder) {
		// fire the reminder two minutes before the programme starts
		long reminderTime = reminder.getDate().getTime() - 120000L;
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, getReminderPendingIntent(reminder));
	}
	
	private void unscheduleReminder(Reminder reminder) {
		mAlarmManager.cancel(getReminderPendingIntent(reminder));
	}
	
	private PendingIntent getReminderPendingIntent(Reminder reminder) {
		Intent reminderIntent = new Intent(context, ReminderBroadcastReceiver.class);
		reminderIntent.setExtrasClassLoader(Reminder.class.getClassLoader());
		reminderIntent.putExtra("reminder", reminder);
		// Cancelling finds this PendingIntent only when the reminder hashes to the same request
		// code it had when scheduled. FLAG_ONE_SHOT lets the intent be sent just once.
		return PendingIntent.getBroadcast(context, reminder.hashCode(), reminderIntent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	public boolean isReminderSet(Reminder reminder) {
		boolean result = false;
		IdentityClause identityClause = new IdentityClause(reminder);
		
		Cursor cursor = queryIdColumn(identityClause.getClause(), identityClause.getArgs());
		// Only the id column is fetched, because the row count alone decides the result.
		result = cursor.getCount() > 0;
		cursor.close();
		
		return result;
	}
	
	private Cursor queryIdColumn(String selection, String[] selectionArgsList) {
		return database.query(RemindersSQLiteHelper.REMINDERS_TABLE_NAME, RemindersSQLiteHelper.ID_COLUMN_ARRAY, selection, selectionArgsList, null, null, null);
	}
	
	public boolean cancelReminder(Reminder reminder) {
		// The alarm is cancelled even when no matching row exists. The return value reports only
		// whether a row was deleted.
		unscheduleReminder(reminder);

		IdentityClause identityClause = new IdentityClause(reminder);
		
		return database.delete(RemindersSQLiteHelper.REMINDERS_TABLE_NAME,
				identityClause.getClause(), identityClause.getArgs()) > 0;
	}
	
	/**
	 * Goes through cancelReminder for each reminder, so every alarm is unscheduled as well as its
	 * row deleted.
	 */
	public void cancelAllReminders() {
		List<Reminder> reminders = getReminders();
		for(Reminder reminder : reminders) {
			cancelReminder(reminder);
		}
	}
}
