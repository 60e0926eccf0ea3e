/*
 * Immutable message holding one ProgrammeId, set at construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the id of a programme to open.
 */
public final class OpenProgrammeMsg extends BaseMessage {

	private final ProgrammeId programmeId;

	/**
	 * The id is stored as given, with no null check, and getProgrammeId returns it unchanged.
	 */
	public OpenProgrammeMsg(ProgrammeId programmeId) {
		this.programmeId = programmeId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}
}
