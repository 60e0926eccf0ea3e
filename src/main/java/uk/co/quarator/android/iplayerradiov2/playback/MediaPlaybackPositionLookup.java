/*
 * Reads a saved playback position for a playable, signalling a missing entry with a checked
 * exception rather than by returning null.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

public interface MediaPlaybackPositionLookup {
	public final class PositionEntryNotFoundException extends Throwable {
	}

	MediaPlaybackPositionEntry getPositionEntryForPlayable(PlayableId playableId) throws PositionEntryNotFoundException;
}
