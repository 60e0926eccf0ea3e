/*
 * Carries a ProgrammeId in a final field; unlike most messages here the class itself is not final
 * and can be subclassed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class ProgrammeOpenMessage extends BaseMessage {

	private final ProgrammeId programmeId;

	public ProgrammeOpenMessage(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
