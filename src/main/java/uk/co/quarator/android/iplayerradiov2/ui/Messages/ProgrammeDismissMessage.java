/*
 * Carries a single ProgrammeId in a final field, set at construction and returned as the same
 * reference by getProgrammeId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeDismissMessage extends BaseMessage {

	private final ProgrammeId programmeId;

	public ProgrammeDismissMessage(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
