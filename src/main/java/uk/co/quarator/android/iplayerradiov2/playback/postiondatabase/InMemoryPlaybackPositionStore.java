/*
 * Keeps playback positions in a map keyed by PlayableId, filled once from the SQLite-backed
 * PlaybackPositionDataSource on first use, and serves reads from that map. Writes, deletions and
 * completion marks change the map at once on the calling thread, then hand the same change to the
 * executor. The queued task opens a fresh data source, applies the change to the database and
 * closes it. Every public method calls lazyInitializeMap first, so stored rows are loaded before
 * any change is applied over them.
 */
package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;

public final class InMemoryPlaybackPositionStore implements MediaPlaybackPositionStore {

    private final Context context;
    private Executor executor;
    /**
     * Null until the first public call. It holds one entry per PlayableId, and a later write for
     * the same id replaces the earlier one.
     */
    private HashMap<PlayableId, PlaybackPosition> playbackMap = null;

    public InMemoryPlaybackPositionStore(Context context, Executor executor) {
        this.executor = executor;
        this.context = context.getApplicationContext();
    }

    /**
     * Loads the stored rows once; the row count sizes both the list and the map. An empty database
     * still leaves a non-null empty map, so the load is not repeated, and from then on reads use
     * the map alone.
     */
    private void lazyInitializeMap() {
        if (playbackMap == null) {
            PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
            dataSource.open();
            int numberOfStoredPlaybackPositions = dataSource.getNumberOfStoredPlaybackPositions();
            List<PlaybackPosition> playbackPositions = new ArrayList<PlaybackPosition>(numberOfStoredPlaybackPositions);
            // Fills the list passed in; the returned collection is the same list and is not needed
            // here.
            dataSource.getPlaybackPositions(playbackPositions);
            dataSource.close();

            playbackMap = new HashMap<PlayableId, PlaybackPosition>(numberOfStoredPlaybackPositions);
            for (PlaybackPosition playbackPosition : playbackPositions) {
                // The id read back from each row becomes the key, and ids are the table's primary
                // key, so no loaded row overwrites another.
                playbackMap.put(playbackPosition.getPlayableId(), playbackPosition);
            }
        }
    }

    @Override
    public MediaPlaybackPositionEntry getPositionEntryForPlayable(PlayableId playableId) throws MediaPlaybackPositionLookup.PositionEntryNotFoundException {
        // When no entry exists, PositionEntryNotFoundException is thrown rather than null
        // returned.
        lazyInitializeMap();
        PlaybackPosition playbackPosition = playbackMap.get(playableId);
        if (playbackPosition == null) {
            throw new MediaPlaybackPositionLookup.PositionEntryNotFoundException();
        }
        return createEntryFromPlaybackPosition(playbackPosition);
    }

    @Override
    public void writePositionEntryForPlayable(final PlayableId playableId, long duration, long position, boolean completed) {
        lazyInitializeMap();
        // The interruption time is stamped now. Note the argument order: the constructor takes
        // position before duration, while this method receives duration first.
        final PlaybackPosition playbackPosition = new PlaybackPosition(playableId, System.currentTimeMillis(), position, duration, completed);

        // Synchronously update memory caches...
        playbackMap.put(playableId, playbackPosition);

        // Asynchronously update persisted cache...
        executor.execute(new Runnable() {
            // setPlaybackPosition replaces the row for this id, then deletes the rows with the
            // smallest interruption time if the count exceeds the configured maximum; that
            // trimming applies to the database, not to playbackMap.
            @Override public void run() {
                PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
                dataSource.open();
                dataSource.setPlaybackPosition(playbackPosition);
                dataSource.close();
            }
        });
    }

    @Override
    public void deletePositionEntryForMedia(final PlayableId id) {
        lazyInitializeMap();
        // Synchronously update memory caches...
        playbackMap.remove(id);

        // Asynchronously update persisted cache...
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
                dataSource.open();
                dataSource.deletePlaybackPosition(id);
                dataSource.close();
            }
        });
    }

    @Override
    public void markPositionEntryCompleted(final PlayableId id) {
        lazyInitializeMap();
        // Synchronously update memory caches...
        PlaybackPosition playbackPositionEntity = playbackMap.get(id);
        // With no cached entry the map is left unchanged, but the database update is still queued
        // and then matches no row.
        if (playbackPositionEntity != null) {
            // The completed copy keeps id, interruption time and duration, resets position to 0
            // and sets completed, matching the database update, which writes position 0 and
            // completed 1.
            PlaybackPosition completedPlaybackPosition = new PlaybackPosition(playbackPositionEntity.getPlayableId(), playbackPositionEntity.getInterruptionTime(), 0, playbackPositionEntity.getDuration(), true);
            playbackMap.put(id, completedPlaybackPosition);
        }

        // Asynchronously update persisted cache...
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
                dataSource.open();
                dataSource.markPositionEntryCompleted(id);
                dataSource.close();
            }
        });
    }

    /**
     * Only duration, position and completed are carried over; id and interruption time are not.
     */
    private MediaPlaybackPositionEntry createEntryFromPlaybackPosition(PlaybackPosition playbackPosition) {
        MediaPlaybackPositionEntry result = new MediaPlaybackPositionEntry();
        result.duration = playbackPosition.getDuration();
        result.position = playbackPosition.getPosition();
        result.completed = playbackPosition.isCompleted();
        return result;
    }

}
