/*
 * Pairs a Programme with a Station, both held as final references and returned unchanged. The
 * constructor takes programme first, then station.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeStationMessage extends BaseMessage {

	private final Programme programme;
	private final Station station;

	public ProgrammeStationMessage(Programme programme, Station station) {
		this.programme = programme;
		this.station = station;
	}

	public Station getStation() {
		return station;
	}

	public Programme getProgramme() {
		return programme;
	}
}
