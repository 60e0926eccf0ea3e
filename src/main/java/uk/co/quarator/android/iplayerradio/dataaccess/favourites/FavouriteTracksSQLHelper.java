/*
 * Defines the schema of the favourite tracks SQLite database and builds it, and rebuilds it on a
 * version change. SQLiteOpenHelper calls onCreate the first time the database file is opened. It
 * calls onUpgrade when the stored version is older than DATABASE_VERSION.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.favourites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.quarator.android.iplayerradio.util.Log;

public class FavouriteTracksSQLHelper extends SQLiteOpenHelper {

	public static final String TABLE_TRACKS = "tracks";
	/**
	 * The _id name is the key column that Android's CursorAdapter expects.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PRIMARY_CONTRIBUTOR = "primary_contributor";
	public static final String COLUMN_ARTIST_NAME = "artist_name";
	public static final String COLUMN_TRACK_NAME = "track_name";

	private static final String DATABASE_NAME = "favouritetracks.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and that deletes every saved
	 * favourite.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
	        + TABLE_TRACKS + "(" + COLUMN_ID
	        + " integer primary key autoincrement, " + COLUMN_PRIMARY_CONTRIBUTOR
	        + " text, " + COLUMN_ARTIST_NAME + " text not null, " + COLUMN_TRACK_NAME + " text not null);";

	public FavouriteTracksSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(FavouriteTracksSQLHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The table is dropped first so that the CREATE statement does not fail on a table that
		// already exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACKS);
		onCreate(db);
	}

}
