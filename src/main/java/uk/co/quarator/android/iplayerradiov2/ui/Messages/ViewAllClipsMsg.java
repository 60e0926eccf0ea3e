/*
 * Message marked SerializableMessage that carries one TlecId. It is set in the constructor and
 * returned unchanged by getTlecId, and the class offers no setter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class ViewAllClipsMsg extends BaseMessage implements SerializableMessage {

	private TlecId tlecId;

	public ViewAllClipsMsg(TlecId tlecId) {
		this.tlecId = tlecId;
	}

	public TlecId getTlecId() {
		return tlecId;
	}
}
