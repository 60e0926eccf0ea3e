/*
 * Reads id, display title, station id and type from a Programme, once, in the constructor. The
 * message then holds those returned values rather than the Programme itself, so later calls on the
 * Programme do not affect it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeSelectedMsg extends BaseMessage {

	private ProgrammeId programmeId;
	private final String displayTitle;
	private final StationId stationId;
	private final Programme.Type type;

	/**
	 * A null programme throws NullPointerException at the first getter call, before any field is
	 * set.
	 */
	public ProgrammeSelectedMsg(Programme programme) {
		this.programmeId = programme.getId();
		this.displayTitle = programme.getDisplayTitle();
		this.stationId = programme.getStationId();
		this.type = programme.getType();
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public StationId getStationId() {
		return stationId;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public Programme.Type getType() {
		return type;
	}
}
