/*
 * Carries an integer index; the no-argument constructor leaves it at Java's default of 0.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class PageIndexMessage extends BaseMessage {

	private int index;

	public PageIndexMessage() {
	}

	public PageIndexMessage(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
