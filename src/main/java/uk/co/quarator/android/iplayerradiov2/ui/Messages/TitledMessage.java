/*
 * Holds a title and a body string; the class is not final, so subclasses may reuse this two-string
 * shape.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class TitledMessage extends BaseMessage {

	private String title;
	private String body;

	public TitledMessage(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
