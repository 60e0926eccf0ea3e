/*
 * Creates and versions the SQLite file that holds the cache table, and supplies the table and
 * column names the data source uses in its queries. The schema is built on first open; when
 * DATABASE_VERSION is raised, onUpgrade drops the table and recreates it, so every cached record
 * is lost.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.quarator.android.iplayerradiov2.util.Log;

public class CacheSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cache.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which wipes the
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
	        + CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME + "(id integer primary key, resource_url text, expiry_time integer, resource_location text not null,etag text,last_modified text, last_accessed integer, priority integer)";

	/**
	 * In SQLite an integer primary key aliases the rowid, so id holds the full 64-bit key;
	 * resource_location is not null, so inserting a record without a location fails.
	 */
	protected static final String RESOURCE_LOCATIONS_TABLE_NAME = "resource_locations";
	protected static final String RESOURCE_ID_COLUMN_NAME = "id";
	protected static final String RESOURCE_LOCATION_COLUMN_NAME = "resource_location";
	protected static final String RESOURCE_URL_COLUMN_NAME = "resource_url";
	protected static final String EXPIRY_TIME_COLUMN_NAME = "expiry_time";
	protected static final String ETAG_COLUMN_NAME = "etag";
	protected static final String LAST_MODIFIED_COLUMN_NAME = "last_modified";
	protected static final String LAST_ACCESSED_COLUMN_NAME = "last_accessed";
	protected static final String PRIORITY_COLUMN_NAME = "priority";

	/**
	 * Full-row queries return these columns; the cursor wrapper finds indices by name, so this
	 * order does not affect reading.
	 */
	public static final String[] ALL_COLUMNS = {RESOURCE_ID_COLUMN_NAME, RESOURCE_URL_COLUMN_NAME, EXPIRY_TIME_COLUMN_NAME, RESOURCE_LOCATION_COLUMN_NAME,
	        ETAG_COLUMN_NAME, LAST_MODIFIED_COLUMN_NAME, LAST_ACCESSED_COLUMN_NAME, PRIORITY_COLUMN_NAME};
	
	private static final String TAG = CacheSQLiteHelper.class.getName();

	public CacheSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + RESOURCE_LOCATIONS_TABLE_NAME);
		onCreate(db);
	}

}
