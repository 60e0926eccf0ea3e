/*
 * Wraps a single programme id in a final message. The constructor stores the id as given,
 * including null, and the getter returns it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeIdMessageP extends BaseMessage {
	private final ProgrammeId programmeId;

	public ProgrammeIdMessageP(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() { return programmeId; }
}
