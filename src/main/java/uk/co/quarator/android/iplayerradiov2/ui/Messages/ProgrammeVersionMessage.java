/*
 * Links a programme id to one of its version ids, together with a boolean flag. The constructor is
 * private, so instances are created only through the flagged and unflagged factories. All three
 * fields are final, so a message keeps the flag it was created with.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeVersionMessage extends BaseMessage {

	public static ProgrammeVersionMessage unflagged(ProgrammeId programmeId, ProgrammeVersionId pid) {
		return new ProgrammeVersionMessage(programmeId, pid, false);
	}

	public static ProgrammeVersionMessage flagged(ProgrammeId programmeId, ProgrammeVersionId pid) {
		return new ProgrammeVersionMessage(programmeId, pid, true);
	}

	private final ProgrammeId programmeId;
	private final ProgrammeVersionId programmeVersionId;
	private final boolean flagged;


	/**
	 * The constructor is private so that the flag value is always chosen by which factory the
	 * caller uses.
	 */
	private ProgrammeVersionMessage(ProgrammeId programmeId, ProgrammeVersionId pid, boolean flagged) {
		this.programmeId = programmeId;
		this.programmeVersionId = pid;
		this.flagged = flagged;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public ProgrammeVersionId getProgrammeVersionId() {
		return programmeVersionId;
	}

	public boolean isFlagged() {
		return flagged;
	}
}
