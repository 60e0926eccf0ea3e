package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the id of a chosen clip.
 */
public final class ClipSelectedMsg extends BaseMessage {

	private final ProgrammeId programmeId;

	public ClipSelectedMsg(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
