/*
 * Immutable message holding one ProgrammeId, set at construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the id of a clip chosen in the player.
 */
public final class ClipMessage extends BaseMessage {

	private final ProgrammeId programmeId;

	/**
	 * The id is stored as given, with no null check, and getProgrammeId returns it unchanged.
	 */
	public ClipMessage(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
