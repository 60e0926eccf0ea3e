package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Asks for the full track list of a programme, from the given track.
 */
public final class TrackListReadMoreMsg extends BaseMessage {

	private final Track track;

	private final ProgrammeId programmeId;

	public TrackListReadMoreMsg(Track track, ProgrammeId programmeId) {
		this.track = track;
		this.programmeId = programmeId;
	}

	public Track getTrack() {
		return track;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
