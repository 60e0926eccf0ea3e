/*
 * Defines the SQLite file and the one stats table that SQLiteStatsCache uses. The table is created
 * on first open and rebuilt when the version changes.
 */
package bbc.beacon.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SQLiteStatsOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "beacon.sqlite";
	static final String STATS_TABLE_NAME = "stats";
	static final String STATS_ID_COLUMN_NAME = "_id";
	static final String STATS_URL_COLUMN_NAME = "url";
	static final String STATS_DATE_STORED_COLUMN_NAME = "date_stored";
	/**
	 * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an id returned by cache
	 * never later points at a different URL.
	 */
	private static final String CREATE_SQL = "CREATE TABLE " + STATS_TABLE_NAME +
			"(" + STATS_ID_COLUMN_NAME +" INTEGER PRIMARY KEY AUTOINCREMENT," +
			STATS_URL_COLUMN_NAME +" TEXT NOT NULL, " +
			STATS_DATE_STORED_COLUMN_NAME + " INTEGER NOT NULL );";
	
	private static final String DELETE_DATABASE_SQL = "DROP TABLE IF EXISTS " + STATS_TABLE_NAME + ";";

	SQLiteStatsOpenHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int version) {
		
		// Dropping the table discards every cached URL before onCreate builds the new schema.
		db.execSQL(DELETE_DATABASE_SQL);
		onCreate(db);
	}
}
