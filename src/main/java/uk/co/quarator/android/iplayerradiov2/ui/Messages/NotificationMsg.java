/*
 * Holds text that is given at construction and returns it unchanged; there is no setter, so the
 * text stays the same for the message's lifetime.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class NotificationMsg extends BaseMessage {

	private String text;

	public NotificationMsg(String text) {
		this.text = text;
	}


	public String getText() {
		return text;
	}
}
