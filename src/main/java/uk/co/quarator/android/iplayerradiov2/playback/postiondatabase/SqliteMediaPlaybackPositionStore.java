/*
 * Stores playback progress for each playable (position, duration and completed flag) through
 * PlaybackPositionDataSource. Every operation creates its own data source, opens it, does one
 * read, write, delete or update, and closes it, so no connection is held between calls. A read
 * that finds nothing is turned into PositionEntryNotFoundException, and a found record is copied
 * into a MediaPlaybackPositionEntry.
 */
package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;

public final class SqliteMediaPlaybackPositionStore implements MediaPlaybackPositionStore {

	private final Context context;
		
	/**
	 * Creates a new SqliteMediaPlaybackPositionStore.
	 * @param context a Context that will be used to get the application context.
	 */
	public SqliteMediaPlaybackPositionStore(Context context) {
		// Keeps the application context, which lives as long as the process, so the store never
		// holds on to a shorter-lived context passed in by a caller.
		this.context = context.getApplicationContext();
	}
	
	//<editor-fold defaultstate="collapsed" desc="MediaPlaybackPositionStore implementation">

	/* (non-Javadoc)
	 * @see uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup#getPositionEntryForPlayable(uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId)
	 */
	@Override
	public MediaPlaybackPositionEntry getPositionEntryForPlayable(PlayableId playableId) throws MediaPlaybackPositionLookup.PositionEntryNotFoundException {
		final PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
		dataSource.open();
		
		final PlaybackPosition playbackPosition = dataSource.getPlaybackPosition(playableId);
		// The source is closed before the null check, so it is also released when a missing entry
		// leads to the exception below.
		dataSource.close();
		
		// A null result means there is no stored record for this playable; callers get the checked
		// PositionEntryNotFoundException instead of null.
		if(playbackPosition == null) {
			throw new MediaPlaybackPositionLookup.PositionEntryNotFoundException();
		}
		
		return createEntryFromPlaybackPosition(playbackPosition);
	}

	/* (non-Javadoc)
	 * @see uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore#writePositionEntryForPlayable(uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId, long, long, boolean)
	 */
	@Override
	public void writePositionEntryForPlayable(PlayableId playableId, long position, long duration, boolean completed) {
		final PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
		dataSource.open();
		
		// The record is stamped with the current wall-clock time, and the PlaybackPosition
		// constructor takes duration before position, the reverse of this method's parameter
		// order.
		dataSource.setPlaybackPosition(new PlaybackPosition(playableId, System.currentTimeMillis(), duration, position, completed));
		dataSource.close();
	}

	/* (non-Javadoc)
	 * @see uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore#deletePositionEntryForMedia(uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId)
	 */
	@Override
	public void deletePositionEntryForMedia(PlayableId playableId) {
		final PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
		dataSource.open();
		
		dataSource.deletePlaybackPosition(playableId);
		dataSource.close();
	}

	/* (non-Javadoc)
	 * @see uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore#markPositionEntryCompleted(uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId)
	 */
	@Override
	public void markPositionEntryCompleted(PlayableId playableId) {
		final PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
		dataSource.open();
		
		dataSource.markPositionEntryCompleted(playableId);
		dataSource.close();
	}
	
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Private Helper methods">
	
	/**
	 * Creates a MediaPlaybackPositionEntry from a PlaybackPosition
	 * @param position The playback position to be converted.
	 * @return The PlaybackPosition converted into a MediaPlaybackPositionEntry.
	 */
	private MediaPlaybackPositionEntry createEntryFromPlaybackPosition(PlaybackPosition position) {
		// Only duration, position and completed are copied; the playable id and the write time
		// given when the record was stored are not carried into the entry.
		final MediaPlaybackPositionEntry positionEntry = new MediaPlaybackPositionEntry();

		positionEntry.duration = position.getDuration();
		positionEntry.position = position.getPosition();
		positionEntry.completed = position.isCompleted();
		
		return positionEntry;
	}
	//</editor-fold>
}
