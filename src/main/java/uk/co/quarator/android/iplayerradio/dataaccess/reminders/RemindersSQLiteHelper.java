/*
 * Creates the SQLite reminders table with an autoincrement id plus date, pid, station id, title
 * and subtitle columns. It exposes the column names as package-visible constants for the data
 * source and IdentityClause. The order of ALL_COLUMNS sets the cursor indexes that readers use.
 * When the version rises, the table is dropped and rebuilt, so stored reminders are lost.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.reminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.quarator.android.iplayerradio.util.Log;

public class RemindersSQLiteHelper extends SQLiteOpenHelper {
	
	private static final String TAG = RemindersSQLiteHelper.class.getName();
	
	// Table
	static final String REMINDERS_TABLE_NAME = "reminders";

	// Fields
	static final String ID_COLUMN_NAME = "id";
	static final String DATE_COLUMN_NAME = "date";
	static final String PID_COLUMN_NAME = "pid";
	static final String STATION_ID_COLUMN_NAME = "station_id";
	static final String TITLE_COLUMN_NAME = "title";
	/**
	 * Subtitle is the only column that may hold null; date, pid, station id and title are declared
	 * not null.
	 */
	static final String SUBTITLE_COLUMN_NAME = "subtitle";
	
	// Combinations of fields
	static final String[] ID_COLUMN_ARRAY = new String[] { ID_COLUMN_NAME };
	/**
	 * Cursor readers depend on this order, from index 0 for the id to index 5 for the subtitle.
	 */
	static final String[] ALL_COLUMNS = { ID_COLUMN_NAME, DATE_COLUMN_NAME, PID_COLUMN_NAME, STATION_ID_COLUMN_NAME, TITLE_COLUMN_NAME, SUBTITLE_COLUMN_NAME };

	private static final String DATABASE_NAME = "reminders.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
	 * stored reminder row.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ REMINDERS_TABLE_NAME + " (" 
			+ ID_COLUMN_NAME + " integer primary key autoincrement, "
			+ DATE_COLUMN_NAME + " integer not null, "
			+ PID_COLUMN_NAME + " text not null, "
			+ STATION_ID_COLUMN_NAME + " text not null,"
			+ TITLE_COLUMN_NAME + " text not null,"
			+ SUBTITLE_COLUMN_NAME + " text)"
			;

	public RemindersSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Onupgrade goes straight from drop to onCreate, so any version jump ends with an empty
        // table in the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + REMINDERS_TABLE_NAME);
        onCreate(db);		
	}
}
