package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;

/**
 * Made available to MediaControl instances in order to perform actions on the specific cast device.
 * Also used to notify callbacks when specific state change occurs.
 */
interface MediaControlDelegate {
    /**
     * This loads the metadata on the cast device at startPosition, and records the playable as the
     * one loaded on the receiver.
     */
    void playMedia(BBCCastMetadata castMetadata, PlayableId playable, Duration startPosition) throws CastException2;

    void notifyPlayerStateUpdated(PlayableId playable, PlaybackState newState, PlaybackState oldState);

    /**
     * Positions and durations are the integer values reported by CastDevice and passed on to
     * listeners unchanged.
     */
    void notifyPositionUpdate(PlayableId playableId, int currentPosition, int currentDuration);
}
