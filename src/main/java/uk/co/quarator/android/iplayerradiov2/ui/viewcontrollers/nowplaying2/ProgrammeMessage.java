/*
 * Carries a programme id on the message bus, and the id cannot change once the message is built.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeMessage extends BaseMessage {

	private final ProgrammeId programmeId;

	public ProgrammeMessage(final ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

}
