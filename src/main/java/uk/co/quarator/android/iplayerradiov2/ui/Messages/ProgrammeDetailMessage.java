/*
 * Wraps a Programme reference; getProgramme returns that same reference, so later changes to the
 * Programme are visible to receivers.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeDetailMessage extends BaseMessage {
	private Programme programme;

	public ProgrammeDetailMessage(Programme programme) {
		this.programme = programme;
	}

	public Programme getProgramme() {
		return programme;
	}
}
