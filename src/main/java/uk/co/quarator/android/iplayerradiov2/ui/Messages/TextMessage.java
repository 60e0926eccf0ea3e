/*
 * Wraps a single text string, returned as given; null passes through unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TextMessage extends BaseMessage {

	private String text;

	public TextMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
