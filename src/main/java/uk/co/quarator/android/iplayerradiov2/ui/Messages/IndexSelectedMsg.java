/*
 * Exposes the index as a public final int; any value, including a negative one, is stored without
 * a check.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class IndexSelectedMsg extends BaseMessage {

	public final int index;

	public IndexSelectedMsg(int index) {
		this.index = index;
	}
}
