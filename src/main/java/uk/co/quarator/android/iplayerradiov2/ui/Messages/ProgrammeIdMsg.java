/*
 * Immutable message that carries a single ProgrammeId, which is set once and returned unchanged by
 * getProgrammeId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeIdMsg extends BaseMessage {

	private final ProgrammeId programmeId;

	public ProgrammeIdMsg(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

}
