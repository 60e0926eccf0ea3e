/*
 * Creates and versions the SQLite database that keeps one row per playable id, holding its
 * interruption time, position and duration. The column names and ALL_COLUMNS are package-visible
 * so that the data source in this package builds its queries from them. The order of ALL_COLUMNS
 * sets the cursor indexes that readers use. Any version change drops and recreates the table
 * instead of migrating it.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.playbackposition;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Database helper class for PlaybackPositions.
 *
 */
public class PlaybackPositionSQLiteHelper extends SQLiteOpenHelper {
	
	private static final String TAG = PlaybackPositionSQLiteHelper.class.getName();
	
	// Table
	static final String PLAYBACK_POSITION_TABLE_NAME = "playbackposition";

	// Fields
	static final String ID_COLUMN_NAME = "playableId";
	static final String INTERRUPTION_TIME_COLUMN_NAME = "interruptionTime";
	static final String POSITION_COLUMN_NAME = "position";
	static final String DURATION_COLUMN_NAME = "duration";
	
	// Database
	private static final String DATABASE_NAME = "playbackposition.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which throws away
	 * every stored position.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Cursor indexes follow this order: 0 is the playable id, 1 the interruption time, 2 the
	 * position and 3 the duration.
	 */
	static final String[] ALL_COLUMNS = { ID_COLUMN_NAME, INTERRUPTION_TIME_COLUMN_NAME, POSITION_COLUMN_NAME, DURATION_COLUMN_NAME };

	// Creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ PLAYBACK_POSITION_TABLE_NAME + " (" 
			+ ID_COLUMN_NAME + " text primary key, "
			+ INTERRUPTION_TIME_COLUMN_NAME + " integer not null, "
			+ POSITION_COLUMN_NAME + " integer not null, "
			+ DURATION_COLUMN_NAME + " integer not null)"
			;

	public PlaybackPositionSQLiteHelper(Context context) {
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
        db.execSQL("DROP TABLE IF EXISTS " + PLAYBACK_POSITION_TABLE_NAME);
        onCreate(db);		
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean deleteDatabase() {
		// Before Jelly Bean it returns false and deletes nothing. getReadableDatabase opens the
		// file, creating it if needed, so that its path can be read.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? SQLiteDatabase.deleteDatabase(new File(this.getReadableDatabase().getPath())) : false;
	}
}
