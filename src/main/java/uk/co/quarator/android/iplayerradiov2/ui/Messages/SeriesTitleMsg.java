/*
 * Carries a title string that is fixed at construction; getTitle returns it unchanged, whether it
 * is empty or null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class SeriesTitleMsg extends BaseMessage {

	private String title;

	public SeriesTitleMsg(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
