package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.podcast.sql.SqlQuery;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

/**
 * Access class to the PlaybackPosition persistent data
 */
public final class PlaybackPositionDataSource {
    private static final String TAG = PlaybackPositionDataSource.class.getName();
    private SQLiteDatabase database;
    private PlaybackPositionSQLiteHelper dbHelper;

    private int maxStoredPlaybackPositions;

    /**
     * With a null context the helper and the limit stay unset; open() would then throw, and the
     * limit would stay 0.
     */
    public PlaybackPositionDataSource(Context context) {
        if (context != null) {
            dbHelper = new PlaybackPositionSQLiteHelper(context);
            maxStoredPlaybackPositions = context.getResources().getInteger(R.integer.maxStoredPlaybackPositions);
        }
    }

    /**
     * Open the database for read/write
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Writes a playback position to the persisted store. If this entry puts us over the max entry limit it will delete the earliest entry
     * 
     * @return if this was successful
     */
    public boolean setPlaybackPosition(PlaybackPosition playbackPosition) {
        // Check if we've gone over our max storage limit. If we have, delete the oldest one
        boolean result = replacePlaybackPosition(playbackPosition);
        if (getNumberOfStoredPlaybackPositions() > maxStoredPlaybackPositions) {
            deleteEarliestPlaybackPosition();
        }
        return result;
    }

    public int getNumberOfStoredPlaybackPositions() {
        // Counts by fetching every row. moveToFirst fails on an empty table, which leaves the
        // result at 0.
        Cursor cursor = database.query(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, PlaybackPositionSQLiteHelper.ALL_COLUMNS, null, null, null, null, null);

        int result = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getCount();
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Replace playback position in the database
     * 
     * @param playbackPosition the position to write
     * @return whether a row was written
     */
    private boolean replacePlaybackPosition(PlaybackPosition playbackPosition) {
        ContentValues values = contentValuesFor(playbackPosition);
        // Uses REPLACE on the primary key, so writing an existing playable id overwrites its row
        // instead of adding one. Failures throw instead of returning -1.
        long replaceOrThrow = database.replaceOrThrow(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, null, values);
        return replaceOrThrow > 0;
    }

    private ContentValues contentValuesFor(PlaybackPosition playbackPosition) {
        ContentValues values = new ContentValues();
        values.put(PlaybackPositionSQLiteHelper.ID_COLUMN_NAME, playbackPosition.getPlayableId().stringValue());
        values.put(PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME, playbackPosition.getInterruptionTime());
        values.put(PlaybackPositionSQLiteHelper.POSITION_COLUMN_NAME, playbackPosition.getPosition());
        values.put(PlaybackPositionSQLiteHelper.DURATION_COLUMN_NAME, playbackPosition.getDuration());
        values.put(PlaybackPositionSQLiteHelper.COMPLETED_COLUMN_NAME, playbackPosition.isCompleted() ? 1 : 0);
        return values;
    }

    /**
     * Fetches the playback position for a particular ID, or null if there isn't one
     * 
     * @param id the ID of the playable
     * @return a PlaybackPosition object or null if none is stored
     */
    public PlaybackPosition getPlaybackPosition(PlayableId id) {
        Cursor cursor = database.query(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, PlaybackPositionSQLiteHelper.ALL_COLUMNS, PlaybackPositionSQLiteHelper.ID_COLUMN_NAME + "=?",
                new String[] {id.stringValue()}, null, null, null);

        PlaybackPosition result = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The column indexes follow the order of ALL_COLUMNS: id, interruption time,
                    // position, duration, completed. Only the first matching row is read.
                    result = new PlaybackPosition(new PlayableId(cursor.getString(0)), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getInt(4) == 1);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fills the collection passed in and returns that same collection, so callers can pre-size it.
     * Rows are read in the same column order as ALL_COLUMNS.
     */
    public Collection<PlaybackPosition> getPlaybackPositions(Collection<PlaybackPosition> playbackPositions) {
        Cursor cursor = database.query(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, PlaybackPositionSQLiteHelper.ALL_COLUMNS, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        PlaybackPosition newPlaybackPosition;
                        playbackPositions.add(newPlaybackPosition = new PlaybackPosition(new PlayableId(cursor.getString(0)), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getInt(4) == 1));
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return playbackPositions;
    }

    /**
     * Deletes the playback position with the specified ID
     * 
     * @param id the ID of the position to delete
     */
    public void deletePlaybackPosition(PlayableId id) {
        SqlQuery whereIdEquals = createWhereIdEquals(id);
        database.delete(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, whereIdEquals.selection, whereIdEquals.selectionArgs);
    }

    private SqlQuery createWhereIdEquals(PlayableId id) {
        SqlQuery query = new SqlQuery();
        query.selection = PlaybackPositionSQLiteHelper.ID_COLUMN_NAME + "=?";
        query.selectionArgs = new String[] {id.stringValue()};
        return query;
    }

    /**
     * Deletes the playback position which has the earliest interruption time
     */
    public void deleteEarliestPlaybackPosition() {
        // Deletes every row whose interruption time equals the minimum, so rows that share that
        // timestamp are all removed together. On an empty table nothing is deleted.
        database.delete(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME + "=" + "(select min("
                + PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME + ") from " + PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME + ")", null);
    }

    /**
     * Removes the entire underlying database
     * 
     * @return if this operation was successful
     */
    public boolean deleteDatabase() {
        return dbHelper.deleteDatabase();
    }

    /**
     * Marks the position entry as completed
     * 
     * @param id the ID of the playable
     */
    public void markPositionEntryCompleted(PlayableId id) {
        // Only the position and completed columns change. The interruption time and duration stay
        // as stored, matching the in-memory update in the store.
        ContentValues values = new ContentValues();
        values.put(PlaybackPositionSQLiteHelper.POSITION_COLUMN_NAME, 0);
        values.put(PlaybackPositionSQLiteHelper.COMPLETED_COLUMN_NAME, 1);
        SqlQuery whereIdEquals = createWhereIdEquals(id);
        database.update(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, values, whereIdEquals.selection, whereIdEquals.selectionArgs);
    }

}
