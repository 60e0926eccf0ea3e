/*
 * Wraps a single Track reference, stored at construction and returned as the same object by
 * getTrack.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TrackMessage extends BaseMessage {

	private Track track;

	public TrackMessage(Track track) {
		this.track = track;
	}

	public Track getTrack() {
		return track;
	}
}
