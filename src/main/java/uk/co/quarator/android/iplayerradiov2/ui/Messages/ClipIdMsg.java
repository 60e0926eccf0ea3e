package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the id of a clip whose details are asked for.
 */
public final class ClipIdMsg extends BaseMessage {

	private final ProgrammeId programmeId;

	public ClipIdMsg(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}
}
