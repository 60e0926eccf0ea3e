package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the URL of a chosen web link.
 */
public final class WebLinkSelectedMsg extends BaseMessage {

	private final String text;

	public WebLinkSelectedMsg(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
