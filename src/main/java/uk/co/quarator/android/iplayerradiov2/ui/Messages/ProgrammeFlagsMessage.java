/*
 * Reports a programme's id with two flags, downloaded and favourite, all final and fixed at
 * construction. The class is not final, so subclasses can add further data.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class ProgrammeFlagsMessage extends BaseMessage {

	private final ProgrammeId programmeId;
	private final boolean downloaded;
	private final boolean favourite;

	public ProgrammeFlagsMessage(ProgrammeId programmeId, boolean downloaded, boolean favourite) {
		this.programmeId = programmeId;
		this.downloaded = downloaded;
		this.favourite = favourite;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isFavourite() {
		return favourite;
	}
}
