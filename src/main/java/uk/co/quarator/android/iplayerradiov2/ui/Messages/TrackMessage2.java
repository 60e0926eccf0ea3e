/*
 * Pairs a track with a programme id. The fields are not declared final, but no setter exists, so
 * they keep the values passed to the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TrackMessage2 extends BaseMessage {
	private Track track;
	private ProgrammeId programmeId;

	public TrackMessage2(Track track, ProgrammeId programmeId) {
		this.track = track;
		this.programmeId = programmeId;
	}

	public Track getTrack() { return track; }
	public ProgrammeId getProgrammeId() { return programmeId; }
}
