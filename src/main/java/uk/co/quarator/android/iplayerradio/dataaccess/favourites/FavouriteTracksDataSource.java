package uk.co.quarator.android.iplayerradio.dataaccess.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.PrimaryContributor;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.Segment;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.SegmentEvent;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Stores favourite tracks in the "tracks" table, one row per distinct primary contributor, artist
 * and track name. Callers must call open() before any query, insert or delete, since the database
 * field stays null until then.
 */
public class FavouriteTracksDataSource {
	
	public static final String TAG = FavouriteTracksDataSource.class.getCanonicalName();

	private SQLiteDatabase database;
	private FavouriteTracksSQLHelper dbHelper;
	private String[] allColumns = { FavouriteTracksSQLHelper.COLUMN_ID,
			FavouriteTracksSQLHelper.COLUMN_PRIMARY_CONTRIBUTOR,
			FavouriteTracksSQLHelper.COLUMN_ARTIST_NAME,
			FavouriteTracksSQLHelper.COLUMN_TRACK_NAME };
	/**
	 * Shared instance; it keeps the context from the first getInstance call, and getInstance is
	 * not synchronized, so two first calls from different threads can each build one.
	 */
	private static FavouriteTracksDataSource mInstance;

	/**
	 * ONLY for use by class.
	 * @param context
	 */
	private FavouriteTracksDataSource(Context context) {
		dbHelper = new FavouriteTracksSQLHelper(context);
	}
	
	/**
	 * Returns a singleton instance of this class
	 * @param context
	 * @return
	 */
	public static FavouriteTracksDataSource getInstance(Context context) {
		// Later calls ignore their context and return the instance built by the first call.
		if(null == mInstance) {
			mInstance = new FavouriteTracksDataSource(context);
		}
		return mInstance;
	}
	
	/**
	 * Opens this data source for use.
	 * <p>
	 * Throws SQLException if not possible to open database for writing.
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Needs to be called before any other method, since every query and write goes through
		// this field.
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Add a {@link SegmentEvent} to favourites.
	 * @param segmentEvent
	 * @return The created {@link SegmentEvent}
	 * @throws IllegalArgumentException
	 */
	public synchronized SegmentEvent createSegmentEvent(SegmentEvent segmentEvent) throws IllegalArgumentException {
		if(null == segmentEvent) {
			throw new IllegalArgumentException("segmentEvent must not be null: " + segmentEvent);
		}
		String artistName = segmentEvent.getArtistName();
		if(null == artistName) {
			throw new IllegalArgumentException("artistName must not be null: " + artistName);
		}
		String trackName = segmentEvent.getTrackName();
		if(null == trackName) {
			throw new IllegalArgumentException("trackName must not be null: " + trackName);
		}
		String primaryContributor = null;
		// A missing segment or contributor leaves the contributor null, which is stored as SQL
		// NULL.
		if(null != segmentEvent.getSegment() && null != segmentEvent.getSegment().getPrimaryContributor()) {
			primaryContributor = segmentEvent.getSegment().getPrimaryContributor().getMusicBrainzId();
		}
		
		
		// Generate the where clause
		String table = FavouriteTracksSQLHelper.TABLE_TRACKS;
		StringBuilder selectionBuilder = new StringBuilder();
		ArrayList<String> selectionArgsList = new ArrayList<String>();
		// If primary_contributor is null, can't compare it directly.
		if(null == primaryContributor) {
			// In SQL, "= NULL" is never true, so a null contributor has to be matched with IS NULL
			// or a duplicate would be inserted every time.
			selectionBuilder.append(FavouriteTracksSQLHelper.COLUMN_PRIMARY_CONTRIBUTOR).append(" IS NULL");
		} else {
			selectionBuilder.append(FavouriteTracksSQLHelper.COLUMN_PRIMARY_CONTRIBUTOR).append("=?");
			selectionArgsList.add(primaryContributor);
		}
		selectionBuilder.append(" AND ").append(FavouriteTracksSQLHelper.COLUMN_ARTIST_NAME).append("=?");
		selectionArgsList.add(artistName);
		selectionBuilder.append(" AND ").append(FavouriteTracksSQLHelper.COLUMN_TRACK_NAME).append("=?");
		selectionArgsList.add(trackName);
		Cursor alreadyExisitsCursor = database.query(table, allColumns, selectionBuilder.toString(), selectionArgsList.toArray(new String[0]), null, null, null);

		SegmentEvent toReturn;
		if(alreadyExisitsCursor.moveToFirst()) {
			Log.d(TAG, "Segment Already Exists");
			toReturn = cursorToSegmentEvent(alreadyExisitsCursor);
			alreadyExisitsCursor.close();
		} else {
			Log.d(TAG, "Segment To Be Created");
			alreadyExisitsCursor.close();
			ContentValues values = new ContentValues();
			values.put(FavouriteTracksSQLHelper.COLUMN_PRIMARY_CONTRIBUTOR, primaryContributor);
			values.put(FavouriteTracksSQLHelper.COLUMN_ARTIST_NAME, artistName);
			values.put(FavouriteTracksSQLHelper.COLUMN_TRACK_NAME, trackName);
			// insert returns -1 on failure; the lookup by that id then finds no row, and reading
			// the empty cursor fails.
			long insertId = database.insert(FavouriteTracksSQLHelper.TABLE_TRACKS, null, values);
			// Re-reading the new row hands back its generated _id, so the returned event can later
			// be passed to deleteSegmentEvent.
			Cursor cursor = database.query(FavouriteTracksSQLHelper.TABLE_TRACKS, allColumns, FavouriteTracksSQLHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			toReturn = cursorToSegmentEvent(cursor);
			cursor.close();
		}
		return toReturn;

	}

	/**
	 * Removes a {@link SegmentEvent} from favourites.
	 * @param segmentEvent
	 */
	public synchronized void deleteSegmentEvent(SegmentEvent segmentEvent) {
		String id = segmentEvent.getId();
		Log.w(TAG, "SegmentEvent deleted with id: " + id);
		// A null id matches no row
		if (null != id) {
			database.delete(FavouriteTracksSQLHelper.TABLE_TRACKS, FavouriteTracksSQLHelper.COLUMN_ID
			        + " = ?", new String[]{id});
		}
	}
	
	/**
	 * Removes all {@link SegmentEvent}s from favourites.
	 */
	public synchronized void deleteAllSegmentEvents() {
		Log.w(TAG, "Delete all");
		database.delete(FavouriteTracksSQLHelper.TABLE_TRACKS, null, null);
	}

	/**
	 * Returns all the {@link SegmentEvent}s in favourites.
	 * @return
	 */
	public synchronized List<SegmentEvent> getAllSegmentEvents() {
		List<SegmentEvent> segmentEvents = new ArrayList<SegmentEvent>();

		Cursor cursor = database.query(FavouriteTracksSQLHelper.TABLE_TRACKS,
		        allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SegmentEvent comment = cursorToSegmentEvent(cursor);
			segmentEvents.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return segmentEvents;
	}
	
	/**
	 * Returns the number of {@link SegmentEvent}s in favourites.
	 * @return
	 */
	public synchronized int getSegemenntEventCount() {
		// Counts by loading every id; the count is only correct for the rows present at the time
		// of the query.
		Cursor cursor = database.query(FavouriteTracksSQLHelper.TABLE_TRACKS, new String[]{FavouriteTracksSQLHelper.COLUMN_ID}, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Builds a {@link SegmentEvent} representation from the cursor.
	 * @param cursor From a query made on this data source. The cursor is not modified, but must not be closed.
	 * @return
	 * @throws IllegalArgumentException
	 */
	private SegmentEvent cursorToSegmentEvent(Cursor cursor) throws IllegalArgumentException {
		if(null == cursor) {
			throw new IllegalArgumentException("Cursor must not be null: " + cursor);
		}
		SegmentEvent segmentEvent = new SegmentEvent();
		String segmentId = cursor.getString(0);
		segmentEvent.setId(segmentId);
		PrimaryContributor pContrib = new PrimaryContributor();
		pContrib.setMusicBrainzId(cursor.getString(1));
		Segment segment = new Segment();
		// The segment reuses the row id, so the segment and its event carry the same id.
		segment.setId(cursor.getString(0));
		segment.setPrimaryContributor(pContrib);
		segment.setArtist(cursor.getString(2));
		segment.setTrackTitle(cursor.getString(3));
		segmentEvent.setSegment(segment);
		return segmentEvent;
	}
	
	
}
