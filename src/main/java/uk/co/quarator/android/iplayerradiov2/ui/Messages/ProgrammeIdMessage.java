/*
 * Holds one ProgrammeId in a final field; a null id is stored as is and returned by the getter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeIdMessage extends BaseMessage {

	private final ProgrammeId programmeId;

	public ProgrammeIdMessage(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
