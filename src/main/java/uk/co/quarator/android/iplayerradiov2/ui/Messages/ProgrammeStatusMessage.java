/*
 * Keeps a Programme reference and reads its id, type and availability on every getter call, so
 * results follow the Programme's current state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeStatusMessage extends BaseMessage {

	private Programme programme;

	public ProgrammeStatusMessage(Programme programme) {
		this.programme = programme;
	}

	/**
	 * A null programme is accepted by the constructor, but then each of the three getters throws
	 * NullPointerException.
	 */
	public ProgrammeId getProgrammeId() {
		return programme.getId();
	}

	public Programme.Type getProgrammeType() {
		return programme.getType();
	}

	public boolean isProgrammeAvailable() {
		return programme.isAvailable();
	}
}
