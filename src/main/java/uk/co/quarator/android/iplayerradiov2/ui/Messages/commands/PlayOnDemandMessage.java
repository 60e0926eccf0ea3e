package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Asks for an on-demand programme to be played. Shuffled marks a play that may need the parental PIN; immediate opens the player.
 */
public final class PlayOnDemandMessage extends BaseMessage {

	private final TlecId tlecId;

	private final ProgrammeId programmeId;

	private final ProgrammeVersionId programmeVersionId;

	private final boolean immediate;

	private final boolean shuffled;

	public PlayOnDemandMessage(TlecId tlecId, ProgrammeId programmeId, ProgrammeVersionId programmeVersionId, boolean immediate, boolean shuffled) {
		this.tlecId = tlecId;
		this.programmeId = programmeId;
		this.programmeVersionId = programmeVersionId;
		this.immediate = immediate;
		this.shuffled = shuffled;
	}

	public TlecId getTlecId() {
		return tlecId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public ProgrammeVersionId getProgrammeVersionId() {
		return programmeVersionId;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public boolean isShuffled() {
		return shuffled;
	}
}
