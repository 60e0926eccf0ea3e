/*
 * Defines the cache's SQLite schema: a single resource_locations table created on first open and
 * rebuilt on any version change, plus the column list other classes use as their query projection.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class CacheDatabaseHelper extends SQLiteOpenHelper {
        public static final String[] columns = new String[]{
    		"id", 
            "resource_url", 
            "expiry_time", 
            "resource_location", 
            "etag",
            "last_modified",
            "last_accessed",
            "retain_after_expiry"
        };
        private static final String TAG = CacheDatabaseHelper.class.getName();

		public CacheDatabaseHelper(Context context) {
            // The framework compares this version 2 with the one stored in cache.db to decide
            // whether onUpgrade runs.
            super(context, "cache.db", null, 2);
    	}        

        @Override
        public void onCreate(SQLiteDatabase db) {
       	     // INTEGER PRIMARY KEY makes id the 64-bit rowid, so long keys fit; resource_location
       	     // is the only column declared not null.
       	     db.execSQL("create table resource_locations"
       	     		+ "(id integer primary key, resource_url text, expiry_time integer, resource_location text not null,etag text,"
       	     		+ "last_modified text, last_accessed integer, retain_after_expiry integer )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       	     Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

             // Every cached row is discarded, not migrated.
             db.execSQL("DROP TABLE IF EXISTS resource_locations");
             onCreate(db);
        }
    }
