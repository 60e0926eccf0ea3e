/*
 * Carries one text string, fixed at construction and returned unchanged by getText.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class NoteMessage extends BaseMessage {

	private final String text;

	public NoteMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
