/*
 * Builds play queues from Programme lists with PlayQueueEntryCreator, puts them into PlayQueueImpl
 * with an autoplay context, and checks filtering, moving between items, clearing and a JSON
 * round-trip through PlayQueueJsonTransformer. episode() returns a programme that passes every
 * filter, and each test spoils only the property it checks. queueOf registers its change listener
 * before setting items and the current item, so the first selection is recorded too.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.util.MessageCodec;

/**
 * The play queue as the player fills it (from a programme list), moves through it, clears it and
 * stores it between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayQueueTest {
    /**
     * Filled by the listener that queueOf registers, in the order the current item changes.
     */
    private final List<String> changes = new ArrayList<>();

    /**
     * An available audio episode with version id "v" plus the pid, so "p3" gets "vp3".
     */
    private static Programme episode(String pid) {
        Programme programme = new Programme();
        programme.setType(Programme.Type.EPISODE);
        programme.setMediaType(Programme.MEDIA_TYPE.AUDIO);
        programme.setId(new ProgrammeId(pid));
        programme.setPlayVersionId(new ProgrammeVersionId("v" + pid));
        programme.setTitle("Title " + pid);
        programme.setAvailability(true);
        return programme;
    }

    private PlayQueueImpl queueOf(List<PlayQueueEntry> entries, String current) {
        final PlayQueueImpl queue = new PlayQueueImpl();
        // Registered before setCurrentItem, so the starting selection appears in changes; this is
        // the leading "p2" in the navigation test.
        queue.addQueueItemChangedListener(() -> changes.add(queue.getCurrentItem().getPlayableId().stringValue()));
        // Label "Series", the origin message and AUTOPLAY are the values the round-trip test
        // expects to read back.
        queue.setItems(entries, new PlayQueueContextImpl("Series", new ViewAllEpisodesMsg(new TlecId("s1")), PlayQueueType.AUTOPLAY, true));
        queue.setCurrentItem(new PlayableId(new ProgrammeId(current)));
        return queue;
    }

    @Test
    public void onlyPlayableAudioIsQueuedAndGuidanceIsLeftOutUnderTheLock() {
        Programme video = episode("p2");
        video.setMediaType(Programme.MEDIA_TYPE.VIDEO);
        Programme gone = episode("p3");
        gone.setAvailability(false);
        Programme guided = episode("p4");
        guided.setHasGuidance(true);
        Programme series = episode("p5");
        series.setType(Programme.Type.SERIES);
        // Only p1 and p6 pass every filter: p2 is video, p3 unavailable, p4 has guidance and p5 is
        // a series.
        List<Programme> programmes = Arrays.asList(episode("p1"), video, gone, guided, series, episode("p6"));

        List<PlayQueueEntry> locked = new PlayQueueEntryCreator(true, true).createPlayQueue(programmes);
        // The first constructor flag is the lock; with it false, the guidance episode p4 is
        // admitted and the other three are still left out.
        List<PlayQueueEntry> unlocked = new PlayQueueEntryCreator(false, true).createPlayQueue(programmes);

        assertEquals(Arrays.asList("p1", "p6"), ids(locked));
        assertEquals(Arrays.asList("p1", "p4", "p6"), ids(unlocked));
    }

    private static List<String> ids(List<PlayQueueEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (PlayQueueEntry entry : entries) {
            ids.add(entry.getProgrammeId().stringValue());
        }
        return ids;
    }

    @Test
    public void theQueueMovesBetweenItemsAndForgetsTheAutomaticStartOnEachMove() {
        // Starting at p2 of three gives index 1, with items on both sides.
        PlayQueueImpl queue = queueOf(new PlayQueueEntryCreator(false, true).createPlayQueue(Arrays.asList(episode("p1"), episode("p2"), episode("p3"))), "p2");
        assertEquals(1, queue.getCurrentItemIndex());
        assertTrue(queue.hasPreviousItem());
        assertTrue(queue.hasNextItem());

        queue.next();
        // The flag is set after the move to p3, since each move clears it.
        queue.setCurrentItemStartedAutomatically();
        assertTrue(queue.didCurrentItemStartAutomatically());
        assertFalse(queue.hasNextItem());
        assertEquals(new ProgrammeVersionId("vp3"), queue.getCurrentPlayable().getProgrammeVersionId());

        queue.previous();
        // Two steps back from p3 reach p1. The changes recorded are the start p2, then p3, p2 and
        // p1, and the flag set on p3 is gone.
        queue.previous();
        assertFalse(queue.didCurrentItemStartAutomatically());
        assertFalse(queue.hasPreviousItem());
        assertEquals(Arrays.asList("p2", "p3", "p2", "p1"), changes);
    }

    @Test
    public void clearingKeepsTheCurrentItemAlone() {
        PlayQueueImpl queue = queueOf(new PlayQueueEntryCreator(false, true).createPlayQueue(Arrays.asList(episode("p1"), episode("p2"), episode("p3"))), "p2");
        final int[] cleared = new int[1];
        queue.addQueueClearedListener(() -> cleared[0]++);

        // With three entries and p2 current, clearing keeps only p2, switches to SINGLE and fires
        // the cleared listener once.
        queue.clearQueue();

        assertEquals(1, cleared[0]);
        assertEquals(1, queue.size());
        assertEquals("p2", queue.getCurrentItem().getProgrammeId().stringValue());
        assertEquals(PlayQueueType.SINGLE, queue.getQueueType());
        assertFalse(queue.hasNextItem() || queue.hasPreviousItem());

        PlayQueueImpl empty = new PlayQueueImpl();
        empty.addQueueClearedListener(() -> cleared[0]++);
        // Clearing a queue with no current item does not fire the listener, so the shared count
        // stays at 1.
        empty.clearQueue();
        assertEquals(1, cleared[0]);
        assertFalse(empty.hasCurrentItem());
    }

    @Test
    public void aStoredQueueComesBackWithItsEntriesPlaceAndOrigin() {
        Programme expiring = episode("p2");
        expiring.setExpiryDate(new Date(1893456000000L));
        // Mixes a live, an on-demand and a podcast entry, with the on-demand one current at index
        // 1, so each kind of entry has to survive serialisation.
        PlayQueueImpl queue = queueOf(new ArrayList<>(Arrays.asList(
                new LivePlayQueueEntry(new StationId("bbc_radio_four")),
                new OnDemandPlayQueueEntry(expiring),
                new PodcastPlayQueueEntry("pod1", "Series", "Episode 1"))), "p2");
        // Set before serialising so the round-trip must keep the automatic-start flag as well.
        queue.setCurrentItemStartedAutomatically();
        PlayQueueJsonTransformer transformer = new PlayQueueJsonTransformer(new MessageCodec());

        PlayQueue restored = transformer.deserialise(transformer.serialise(queue));

        assertEquals(3, restored.size());
        assertEquals(1, restored.getCurrentItemIndex());
        assertEquals("bbc_radio_four", restored.getQueuedItems().get(0).getStationId().stringValue());
        PlayQueueEntry onDemand = restored.getCurrentItem();
        assertEquals(new ProgrammeVersionId("vp2"), onDemand.getProgrammeVersionId());
        // The expiry is kept in milliseconds, and the same value must come back from
        // getExpiryTime.
        assertEquals(1893456000000L, onDemand.getExpiryTime());
        PlayQueueEntry podcast = restored.getQueuedItems().get(2);
        assertEquals("pod1", podcast.getPodcastId());
        assertEquals("Series", podcast.getHeadingForEntryInList());
        assertEquals("Series", restored.getContextLabel());
        assertEquals(PlayQueueType.AUTOPLAY, restored.getQueueType());
        assertTrue(restored.getPlayQueueOriginMsg() instanceof ViewAllEpisodesMsg);
        assertTrue(restored.didCurrentItemStartAutomatically());
    }

    @Test
    public void anUnreadableStoredQueueGivesAnEmptyQueue() {
        // Malformed JSON yields an empty queue with no current item rather than an exception.
        PlayQueue restored = new PlayQueueJsonTransformer(new MessageCodec()).deserialise("{not json");
        assertEquals(0, restored.size());
        assertFalse(restored.hasCurrentItem());
    }
}
