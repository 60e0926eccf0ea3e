/*
 * Playback listener whose every callback does nothing, for places where a listener is required but
 * no reaction is wanted.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

public final class NullPlaybackListener implements PlaybackListener {
	
	@Override 
	public void onPlayerStateUpdated(PlayableId media, PlaybackState newState, PlaybackState previousState) {
		
	}

	@Override public void onPlaybackComplete(PlayableId mediaId) {
		
	}

	@Override public void onPlaybackError(PlayableId mediaId, ErrorReason errorReason) {

	}

	@Override public void onPositionUpdate(final PlayableId playableId, final int positionMs, final int durationMs) {

	}

	/**
	 * Shared instance; the class holds no state, so one instance can serve every caller.
	 */
	public static final PlaybackListener NULL = new NullPlaybackListener();
}
