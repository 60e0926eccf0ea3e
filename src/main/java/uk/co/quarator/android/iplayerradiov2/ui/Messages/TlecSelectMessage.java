/*
 * Same layout as TlecOpenMessage, a public final TlecId, so only the class distinguishes them.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TlecSelectMessage extends BaseMessage {

	public final TlecId tlecId;

	public TlecSelectMessage(TlecId tlecId) {
		this.tlecId = tlecId;
	}
}
