/*
 * Holds one string value, which is set at construction and returned by getValue; there is no
 * setter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ValueMessage extends BaseMessage {

	private String value;

	public ValueMessage(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
