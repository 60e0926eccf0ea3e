/*
 * Holds one text string in a public final field that callers read directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TextMessageT extends BaseMessage {
	public final String text;

	public TextMessageT(String text) {
		this.text = text;
	}
}
