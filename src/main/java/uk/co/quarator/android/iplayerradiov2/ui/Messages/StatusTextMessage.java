/*
 * Holds one text string set by the constructor and returned unchanged by getText.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StatusTextMessage extends BaseMessage {

	private String text;

	public StatusTextMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
