/*
 * Pairs a TLEC id with an int index. The index is stored as given, with no range check, so a
 * negative value passes through unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TlecIndexMessage extends BaseMessage {
	private final TlecId tlecId;
	private final int index;

	public TlecIndexMessage(TlecId tlecId, int index) {
		this.tlecId = tlecId;
		this.index = index;
	}

	public TlecId getTlecId() { return tlecId; }

	public int getIndex() { return index; }
}
