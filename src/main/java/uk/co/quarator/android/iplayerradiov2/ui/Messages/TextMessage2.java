/*
 * Holds one text string, which the constructor sets and getText returns.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TextMessage2 extends BaseMessage {
	private final String text;

	public TextMessage2(String text) {
		this.text = text;
	}
	
	public String getText() { return text; }
}
