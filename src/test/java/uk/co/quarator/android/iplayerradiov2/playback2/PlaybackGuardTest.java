/*
 * Checks PlaybackGuard.isStreamAllowed against a table of cases. allowed() builds a new
 * PlaybackCheck and PlaybackStateService for each call. Only the connected flag, the current item
 * and the state vary; every other query answers a fixed null object or zero.
 */
package uk.co.quarator.android.iplayerradiov2.playback2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.media.PlaybackState;

/**
 * When the notification and media session show "casting to" a device: only while connected, and
 * then for live only once it plays (or buffers), for on-demand and podcasts in any state.
 */
public class PlaybackGuardTest {

    /**
     * connected feeds isStreaming, item becomes the current playing item, and state drives both
     * getPlaybackState and isPlaying.
     */
    private static boolean allowed(final boolean connected, final Playable item, final PlaybackState state) {
        PlaybackCheck cast = new PlaybackCheck() {
            @Override
            public String getStreamUrl() {
                // A fixed non-empty value, so only the connected flag changes between cases.
                return "Kitchen";
            }

            @Override
            public boolean isStreaming() {
                return connected;
            }
        };
        PlaybackStateService player = new PlaybackStateService() {
            @Override public PlaybackState getPlaybackState() { return state; }
            // True only for PLAYING, so the passing live BUFFERING case shows the guard does not
            // rely on isPlaying alone.
            @Override public boolean isPlaying() { return state == PlaybackState.PLAYING; }
            @Override public Playable getCurrentPlayingItem() { return item; }
            // Fixed null objects and zeros, so whatever the guard reads here cannot differ between
            // cases.
            @Override public PlayQueue getQueue() { return PlayQueue.NULL; }
            @Override public PlayQueueType getQueueType() { return PlayQueueType.UNKNOWN; }
            @Override public int getMusicStreamVolume() { return 0; }
            @Override public int getMaxMusicStreamVolume() { return 0; }
            @Override public Progress getProgress(String ctaUuid) { return Progress.NULL; }
            @Override public Progress getProgress(ProgrammeId programmeId) { return Progress.NULL; }
            @Override public int getLastStoredPosition(PlayableId programmeId) { return 0; }
        };
        return PlaybackGuard.isStreamAllowed(cast, player);
    }

    @Test
    public void castingIsShownByKindOfItemAndState() {
        Playable live = Playable.createLivePlayable(new StationId("bbc_6music"));
        Playable onDemand = Playable.createOnDemandPlayable(new ProgrammeId("p1"), new ProgrammeVersionId("v1"));
        Playable podcast = Playable.createPodcastPlayable("pod1");

        // A connected live station passes only while PLAYING or BUFFERING, while on-demand and
        // podcast items pass even when IDLE.
        assertEquals(true, allowed(true, live, PlaybackState.PLAYING));
        assertEquals(true, allowed(true, live, PlaybackState.BUFFERING));
        assertEquals(false, allowed(true, live, PlaybackState.IDLE));
        assertEquals(true, allowed(true, onDemand, PlaybackState.IDLE));
        assertEquals(true, allowed(true, podcast, PlaybackState.IDLE));

        // Without a connection nothing passes, and a null item or null state gives false rather
        // than an exception.
        assertEquals(false, allowed(false, live, PlaybackState.PLAYING));
        assertEquals(false, allowed(false, onDemand, PlaybackState.BUFFERING));
        assertEquals(false, allowed(true, null, PlaybackState.PLAYING));
        assertEquals(false, allowed(true, onDemand, null));
    }
}
