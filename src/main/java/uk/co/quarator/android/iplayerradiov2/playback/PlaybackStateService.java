/*
 * Read-only view of playback: the state, the current item, the queue and its type, the music
 * stream volume and its maximum, progress looked up by a String UUID or by programme, and the last
 * stored position for a playable. NULL answers every query with an empty value, so callers can
 * hold it in place of a live service.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public interface PlaybackStateService {
    PlaybackState getPlaybackState();
    boolean isPlaying();
    Playable getCurrentPlayingItem();
    PlayQueue getQueue();
    PlayQueueType getQueueType();
    int getMusicStreamVolume();
    int getMaxMusicStreamVolume();
    Progress getProgress(final String ctaUuid);
    Progress getProgress(final ProgrammeId programmeId);
    int getLastStoredPosition(final PlayableId programmeId);

    /**
     * Gives the same empty answers as PlaybackService.NULL except for getQueue.
     */
    PlaybackStateService NULL = new PlaybackStateService() {
        @Override public PlaybackState getPlaybackState() {
            return null;
        }

        @Override public boolean isPlaying() {
            return false;
        }

        @Override public Playable getCurrentPlayingItem() {
            return null;
        }

        @Override public PlayQueue getQueue() {
            // Returns the PlayQueue null object, so callers of this NULL can use the queue without
            // a null check, unlike PlaybackService.NULL.
            return PlayQueue.NULL;
        }

        @Override public PlayQueueType getQueueType() {
            // Returns UNKNOWN rather than null, keeping switches on the queue type safe from a
            // NullPointerException.
            return PlayQueueType.UNKNOWN;
        }

        @Override public int getMusicStreamVolume() {
            return 0;
        }

        @Override public int getMaxMusicStreamVolume() {
            return 0;
        }

        @Override public Progress getProgress(final String ctaUuid) {
            return null;
        }

        @Override public Progress getProgress(final ProgrammeId programmeId) {
            return null;
        }

        @Override public int getLastStoredPosition(final PlayableId programmeId) {
            return 0;
        }
    };

}
