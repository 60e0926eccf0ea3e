/*
 * Defines one SQLite table of playback positions, one row per playable id with interruption time,
 * position, duration and completed flag, and creates or migrates it through SQLiteOpenHelper
 * callbacks. The column constants and the order of ALL_COLUMNS are shared with the data source,
 * which reads cursor columns by index 0 to 4 in that order. Moving from version 2 to 3 adds the
 * completed column and keeps rows; any other version change drops and recreates the table.
 */
package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * This Helper class creates database for Playback Position resume data.
 * 
 */
public final class PlaybackPositionSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = PlaybackPositionSQLiteHelper.class.getName();

    static final String PLAYBACK_POSITION_TABLE_NAME = "playbackposition";
    static final String ID_COLUMN_NAME = "playableId";

    static final String INTERRUPTION_TIME_COLUMN_NAME = "interruptionTime";
    static final String POSITION_COLUMN_NAME = "position";
    static final String DURATION_COLUMN_NAME = "duration";
    static final String COMPLETED_COLUMN_NAME = "completed";

    /**
     * Raising this makes onUpgrade run for existing databases, and only the step from 2 to 3 keeps
     * stored rows.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = PLAYBACK_POSITION_TABLE_NAME + ".db";

    /**
     * The columns of the database.
     */
    static final String[] ALL_COLUMNS = { ID_COLUMN_NAME, INTERRUPTION_TIME_COLUMN_NAME, POSITION_COLUMN_NAME, DURATION_COLUMN_NAME, COMPLETED_COLUMN_NAME };


    public PlaybackPositionSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.warn(TAG, "Creating database");
        // DATABASE_CREATE is declared lower in the class, but it is a compile-time constant, so
        // its position does not matter.
        database.execSQL(DATABASE_CREATE);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a version 1 database opened at version 3 fails this test, so the table is
        // dropped and recreated empty.
        if (oldVersion == 2 && newVersion == 3) {
            Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will add completed column");
            CompletedColumnVersionUpdater.updateDatabase(db);
        } else {
            Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + PLAYBACK_POSITION_TABLE_NAME);
            onCreate(db);
        }
    }

    @TargetApi(16)
    public boolean deleteDatabase() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getReadableDatabase opens the database, creating it if needed, to get its file path.
            return SQLiteDatabase.deleteDatabase(new File(getReadableDatabase().getPath()));
        } else {
            // Not supported before Jelly Bean; the database is left in place
            return false;
        }
    }

    /** Handles the db upgrade from version 2 to version 3 **/
    private static class CompletedColumnVersionUpdater {
        public static void updateDatabase(final SQLiteDatabase db) {
            // DEFAULT 0 gives existing rows a value for the NOT NULL column, so they read back as
            // not completed.
            db.execSQL("ALTER TABLE " + PLAYBACK_POSITION_TABLE_NAME + " ADD COLUMN " + COMPLETED_COLUMN_NAME + " INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * The database creation statement.
     */
    private static final String DATABASE_CREATE = "create table " + PLAYBACK_POSITION_TABLE_NAME + " ("
    + ID_COLUMN_NAME + " text primary key, "
    + INTERRUPTION_TIME_COLUMN_NAME + " integer not null, "
    + POSITION_COLUMN_NAME + " integer not null, "
    + DURATION_COLUMN_NAME + " integer not null, "
    + COMPLETED_COLUMN_NAME + " integer not null)";

}
