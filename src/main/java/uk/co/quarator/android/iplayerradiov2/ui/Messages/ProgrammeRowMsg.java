/*
 * Describes one programme row as a title, a subtitle, an id and a selected flag. The constructor
 * is private, so the static factories ofSelected and ofUnselected are the only way to build a row,
 * and each of them fixes the flag.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeRowMsg extends BaseMessage {

	private final String title;
	private final String subtitle;
	private final ProgrammeId programmeId;
	private boolean selected;

	/**
	 * Keeping this private means callers pick selection by method name rather than by passing a
	 * bare boolean.
	 */
	private ProgrammeRowMsg(String title, String subtitle, ProgrammeId programmeId, boolean selected) {
		this.title = title;
		this.subtitle = subtitle;
		this.programmeId = programmeId;
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * For example, ofSelected("A", "B", id).isSelected() is true, while ofUnselected with the same
	 * arguments gives false and the same title, subtitle and id.
	 */
	public static ProgrammeRowMsg ofSelected(String title, String subtitle, ProgrammeId programmeId) {
		return new ProgrammeRowMsg(title, subtitle, programmeId, true);
	}

	public static ProgrammeRowMsg ofUnselected(String title, String subtitle, ProgrammeId programmeId) {
		return new ProgrammeRowMsg(title, subtitle, programmeId, false);
	}
}
