/*
 * Callbacks sent about a playable: state changes with the previous state, position and duration in
 * milliseconds, completion, and errors.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

public interface PlaybackListener {
	/**
	 * OTHER covers any failure that is not one of the two specific reasons.
	 */
	enum ErrorReason {
		EXPIRED,
		MEDIA_SELECTOR_REQUEST_FORBIDDEN,
        OTHER
	}

    void onPlayerStateUpdated(PlayableId video, PlaybackState newState, PlaybackState previousState);
    void onPositionUpdate(final PlayableId video, final int positionMs, final int durationMs);
    void onPlaybackComplete(PlayableId audio);
    void onPlaybackError(PlayableId audio, ErrorReason error);
}
