/*
 * Pairs a Track with a Station, constructor order track then station; both getters return the
 * stored references without copying.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TrackStationMessage extends BaseMessage {

	private Track track;
	private Station station;

	public TrackStationMessage(Track track, Station station) {
		this.track = track;
		this.station = station;
	}

	public Track getTrack() {
		return track;
	}

	public Station getStation() {
		return station;
	}
}
