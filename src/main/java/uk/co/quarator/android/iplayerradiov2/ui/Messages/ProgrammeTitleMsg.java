/*
 * Pairs a title with the station and programme ids it belongs to. All three values are set in the
 * constructor and are only read through the getters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeTitleMsg extends BaseMessage {

	private String title;
	private ProgrammeId programmeId;
	private StationId stationId;

	/**
	 * Parameter order is title, station, programme; the assignment order below differs from it but
	 * has no effect.
	 */
	public ProgrammeTitleMsg(String title, StationId stationId, ProgrammeId programmeId) {
		this.programmeId = programmeId;
		this.stationId = stationId;
		this.title = title;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public StationId getStationId() {
		return stationId;
	}

	public String getTitle() {
		return title;
	}
}
