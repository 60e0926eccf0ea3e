/*
 * Holds two strings in public final fields, set once by the constructor in the order given.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class LabelledPairMessage extends BaseMessage {

	public final String first;
	public final String second;

	public LabelledPairMessage(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
