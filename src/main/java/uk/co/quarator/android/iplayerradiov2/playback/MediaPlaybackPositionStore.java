/*
 * Extends the position lookup with writes: saving a position, marking an entry completed, and
 * deleting the entry for a playable.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

public interface MediaPlaybackPositionStore extends MediaPlaybackPositionLookup {
	void writePositionEntryForPlayable(PlayableId playableId, long position, long duration, boolean completed);

	void markPositionEntryCompleted(PlayableId playableId);

	void deletePositionEntryForMedia(PlayableId mediaId);
}
