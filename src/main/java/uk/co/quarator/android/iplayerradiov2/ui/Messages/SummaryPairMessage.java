/*
 * Exposes a heading and a summary string as public final fields, assigned once in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class SummaryPairMessage extends BaseMessage {

	public final String heading;
	public final String summary;

	public SummaryPairMessage(String heading, String summary) {
		this.heading = heading;
		this.summary = summary;
	}
}
