package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when an option of the sleep timer dialog is chosen, with the dialog's tag.
 */
public final class SleepTimerDialogChosenMessage extends BaseMessage {

	private final String tag;

	public SleepTimerDialogChosenMessage(String tag) {
		this.tag = tag;
	}
}
