package uk.co.quarator.android.iplayerradio.dataaccess.playbackposition;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.PlaybackPosition;

/**
 * Database management class for {@link PlaybackPosition} objects.
 *
 */
public class PlaybackPositionDataSource {

	private static final String TAG = PlaybackPositionDataSource.class.getName();
	
	// Database fields
	private SQLiteDatabase database;
	private PlaybackPositionSQLiteHelper dbHelper;
	
	/**
	 * The maximum number of stored playback positions
	 */
	private int maxStoredPlaybackPositions;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PlaybackPositionDataSource(Context context) {
		// A null context leaves dbHelper unset and the limit at 0, so open(), close() and
		// deleteDatabase() need a non-null context.
		if(context != null) {
			dbHelper = new PlaybackPositionSQLiteHelper(context);
			
			Resources resource = context.getResources();
			maxStoredPlaybackPositions = resource.getInteger(R.integer.maxStoredPlaybackPositions);
		}
	}
	
	/**
	 * Open database connection
	 */
	public void open() {
		// Must be called before any other method here, since they all use this field.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Close database connection
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Set {@link PlaybackPosition}.
	 * <ul>
	 * <li>Replace any previous playback position with the passed playback position</li>
	 * <li>Delete earliest playback position if max number of saved playback positions is exceeded</li>
	 * </ul>
	 * 
	 * @param playbackPosition
	 * @return Boolean indicating the success or failure of the database operation
	 */
	public boolean setPlaybackPosition(PlaybackPosition playbackPosition) {
		// The row is written before trimming so the count includes it. With a limit of 20, a 21st
		// position makes the count 21 and the rows with the smallest interruption time are
		// removed. If the new row has the oldest time, it is the one removed.
		boolean success = replacePlaybackPosition(playbackPosition);
		
		if(getNumberOfStoredPlaybackPositions() > maxStoredPlaybackPositions) {
			deleteEarliestPlaybackPosition();
		}
		
		return success;
	}
	
	/**
	 * @return the number of stored PlaybackPositions
	 */
	private int getNumberOfStoredPlaybackPositions() {
		Cursor cursor = database.query(
				PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME,
				PlaybackPositionSQLiteHelper.ALL_COLUMNS, 
				null, 
				null, 
				null, 
				null, 
				null);
	    // getCount gives the total number of rows. moveToFirst only separates out an empty table,
	    // which gives 0.
	    return cursor.moveToFirst() ? cursor.getCount() : 0;
	}
	
	/***
	 * Update {@link PlaybackPosition}
	 * 
	 * @param playbackPosition
	 * @return Boolean indicating success or failure of the operation
	 */
	private boolean updatePlaybackPosition(PlaybackPosition playbackPosition) {
		ContentValues values = contentValuesFor(playbackPosition);
		// Matches on playableId and returns false when no row has that id.
		return database.update(
				PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, 
				values, 
				PlaybackPositionSQLiteHelper.ID_COLUMN_NAME + "=?", 
				new String[] { playbackPosition.getPlayableId() }) > 0;
	}

	/***
	 * Add {@link PlaybackPosition}
	 * 
	 * @param playbackPosition
	 * @return Boolean indicating success or failure of the operation
	 */
	private boolean insertPlaybackPosition(PlaybackPosition playbackPosition) {
		ContentValues values = contentValuesFor(playbackPosition);
		 
	    // insertOrThrow throws SQLException on failure, such as a duplicate playableId, instead of
	    // returning -1.
	    return database.insertOrThrow(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, null, values) > 0 ? true : false;
	}

	/***
	 * Add or replace {@link PlaybackPosition}
	 * 
	 * @param playbackPosition
	 * @return Boolean indicating success or failure of the operation
	 */
	private boolean replacePlaybackPosition(PlaybackPosition playbackPosition) {
		ContentValues values = contentValuesFor(playbackPosition);
		 
	    // REPLACE deletes any row with the same playableId primary key before inserting, so each
	    // playable keeps one row.
	    return database.replaceOrThrow(PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, null, values) > 0 ? true : false;
	}

	/***
	 * Build ContentValues from {@link PlaybackPosition}
	 * 
	 * @param playbackPosition
	 * @return ContentValues created from the passed {@link PlaybackPosition}
	 */
	private ContentValues contentValuesFor(PlaybackPosition playbackPosition) {
		ContentValues values = new ContentValues();
	    values.put(PlaybackPositionSQLiteHelper.ID_COLUMN_NAME, playbackPosition.getPlayableId());
	    // Stored as epoch milliseconds so min() in deleteEarliestPlaybackPosition orders by time.
	    // A PlaybackPosition with a null interruption time throws NullPointerException here.
	    values.put(PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME, playbackPosition.getInterruptionTime().getTime());
	    values.put(PlaybackPositionSQLiteHelper.POSITION_COLUMN_NAME, playbackPosition.getPosition());
	    values.put(PlaybackPositionSQLiteHelper.DURATION_COLUMN_NAME, playbackPosition.getDuration());
		return values;
	}
	
	/**
	 * Get {@link PlaybackPosition}
	 * 
	 * @param playableId
	 * @return {@link PlaybackPosition} with the associated playableId or null if one cannot be found
	 */
	public PlaybackPosition getPlaybackPosition(String playableId) {
		Cursor cursor = database.query(
				PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, 
				PlaybackPositionSQLiteHelper.ALL_COLUMNS, 
				PlaybackPositionSQLiteHelper.ID_COLUMN_NAME + "=?", 
				new String[] { playableId }, 
				null, 
				null, 
				null);
		 
		PlaybackPosition result = null;
		if (cursor.moveToFirst()) {
			// Indices follow ALL_COLUMNS order: id, interruption time, position, duration.
			result = new PlaybackPosition(cursor.getString(0), new Date(cursor.getLong(1)), cursor.getInt(2), cursor.getInt(3));
		}
		
		cursor.close();
		return result;
	}

	/**
	 * Delete {@link PlaybackPosition}
	 * 
	 * @param playableId
	 */
	public void deletePlaybackPosition(String playableId) {
		database.delete(
				PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, 
				PlaybackPositionSQLiteHelper.ID_COLUMN_NAME + "=?", 
				new String[] { playableId });
	}

	/**
	 * Delete the earliest {@link PlaybackPosition}
	 */
	public void deleteEarliestPlaybackPosition() {
		// Every row tied for the smallest interruption time is deleted, not just one. An empty
		// table deletes nothing.
		database.delete(
				PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME, 
				PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME + "=(select min(" + PlaybackPositionSQLiteHelper.INTERRUPTION_TIME_COLUMN_NAME + ") from " + PlaybackPositionSQLiteHelper.PLAYBACK_POSITION_TABLE_NAME + ")", 
				null);
	}

	/**
	 * Delete the playback positions database.
	 * 
	 * @return TRUE for success
	 */
	public boolean deleteDatabase() {
		// Below Jelly Bean this returns false and nothing is deleted.
		return dbHelper.deleteDatabase();
	}
}
