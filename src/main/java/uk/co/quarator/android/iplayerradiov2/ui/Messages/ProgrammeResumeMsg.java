/*
 * Bundles a station, a programme and a PlayMode to resume from. All three are set only in the
 * constructor, and there are no setters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeResumeMsg extends BaseMessage {

	private ProgrammeId programmeId;
	private PlayMode resumePoint;
	private StationId stationId;

	/**
	 * The arguments run station, programme, resume point, and each is stored as given, null
	 * included; the first parameter's capitalised name shadows the StationId type inside this
	 * constructor.
	 */
	public ProgrammeResumeMsg(StationId StationId, ProgrammeId programmeId, PlayMode resumePoint) {
		this.stationId = StationId;
		this.programmeId = programmeId;
		this.resumePoint = resumePoint;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public PlayMode getResumePoint() {
		return resumePoint;
	}

	public StationId getStationId() {
		return stationId;
	}
}
