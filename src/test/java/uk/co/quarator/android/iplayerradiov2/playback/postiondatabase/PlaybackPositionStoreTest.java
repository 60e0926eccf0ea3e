/*
 * Checks that resume positions survive across store instances. InMemoryPlaybackPositionStore,
 * given Runnable::run as its second argument, persists its writes, and a fresh in-memory store or
 * a SqliteMediaPlaybackPositionStore reads the same entry back. Completing an entry keeps its
 * duration but zeros its position, and deleting it makes every store throw
 * PositionEntryNotFoundException. The lower-level PlaybackPositionDataSource caps its rows at the
 * maxStoredPlaybackPositions resource and drops the earliest row when a new one would pass that
 * cap.
 */
package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;

/**
 * The resume positions of on-demand items and podcasts, as the player writes them: in memory, and
 * behind it in SQLite (playbackposition.db).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackPositionStoreTest {
    /**
     * Every store and data source is built on this one application context.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final PlayableId episode = new PlayableId("b0000001");

    /**
     * Each call builds a new store, so a value read through it was not held only by the instance
     * that wrote it.
     */
    private MediaPlaybackPositionStore inMemory() {
        // Runnable::run runs each submitted task at once on the calling thread, so a write is done
        // before the next line reads.
        return new InMemoryPlaybackPositionStore(context, Runnable::run);
    }

    @Test
    public void aPositionIsKeptAcrossRestartsAndReadByBothStores() throws Throwable {
        // The player writes (id, duration, position, completed).
        inMemory().writePositionEntryForPlayable(episode, 3600000, 1800000, false);

        // Both store kinds must read the same entry: position 1800000 of duration 3600000, that
        // is, half way through.
        for (MediaPlaybackPositionStore store : new MediaPlaybackPositionStore[] {inMemory(), new SqliteMediaPlaybackPositionStore(context)}) {
            MediaPlaybackPositionEntry entry = store.getPositionEntryForPlayable(episode);
            assertEquals(1800000, entry.position);
            assertEquals(3600000, entry.duration);
            assertFalse(entry.completed);
        }

        // The reverse direction: a write through the SQLite store is seen by a new in-memory
        // store.
        new SqliteMediaPlaybackPositionStore(context).writePositionEntryForPlayable(episode, 3600000, 60000, false);
        assertEquals(60000, inMemory().getPositionEntryForPlayable(episode).position);
    }

    @Test
    public void completingResetsThePositionAndDeletingForgetsIt() throws Throwable {
        MediaPlaybackPositionStore store = inMemory();
        store.writePositionEntryForPlayable(episode, 3600000, 1800000, false);

        // Completion is read through the same store and a new one, so the reset to position 0 must
        // be persisted too.
        store.markPositionEntryCompleted(episode);
        for (MediaPlaybackPositionStore reader : new MediaPlaybackPositionStore[] {store, inMemory()}) {
            MediaPlaybackPositionEntry entry = reader.getPositionEntryForPlayable(episode);
            assertTrue(entry.completed);
            assertEquals(0, entry.position);
            assertEquals(3600000, entry.duration);
        }

        store.deletePositionEntryForMedia(episode);
        // After deletion all three readers must throw rather than return a default entry.
        for (MediaPlaybackPositionStore reader : new MediaPlaybackPositionStore[] {store, inMemory(), new SqliteMediaPlaybackPositionStore(context)}) {
            try {
                reader.getPositionEntryForPlayable(episode);
                fail("deleted entry still found");
            } catch (MediaPlaybackPositionLookup.PositionEntryNotFoundException expected) {
            }
        }
    }

    @Test
    public void pastTheLimitTheEarliestInterruptedPositionIsDropped() {
        // The cap is read from the resource, so the test follows whatever value is configured.
        int limit = context.getResources().getInteger(uk.co.quarator.android.iplayerradio.R.integer.maxStoredPlaybackPositions);
        PlaybackPositionDataSource dataSource = new PlaybackPositionDataSource(context);
        dataSource.open();
        for (int i = 1; i <= limit; i++) {
            // The long argument runs from 1001 to 1000 + limit, so p1 holds the smallest value and
            // is the one expected to be dropped.
            dataSource.setPlaybackPosition(new PlaybackPosition(new PlayableId("p" + i), 1000L + i, i, 10000, false));
        }
        assertEquals(limit, dataSource.getNumberOfStoredPlaybackPositions());

        // The new row's long value, 5000, is above every earlier one, so this row is kept.
        dataSource.setPlaybackPosition(new PlaybackPosition(new PlayableId("latest"), 5000L, 7, 10000, false));

        // The count stays at the limit: one row in, one out.
        assertEquals(limit, dataSource.getNumberOfStoredPlaybackPositions());
        assertNull(dataSource.getPlaybackPosition(new PlayableId("p1")));
        assertNotNull(dataSource.getPlaybackPosition(new PlayableId("p2")));
        assertEquals(7, dataSource.getPlaybackPosition(new PlayableId("latest")).getPosition());
        dataSource.close();
    }
}
