/*
 * Pairs a plain string id with the StationId it is scoped to. Both are final and set once, and
 * getId returns the string.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationScopedIdMsg extends BaseMessage {

	private final String id;
	private final StationId stationId;

	public StationScopedIdMsg(String id, StationId stationId) {
		this.id = id;
		this.stationId = stationId;
	}

	public String getId() {
		return id;
	}
}
