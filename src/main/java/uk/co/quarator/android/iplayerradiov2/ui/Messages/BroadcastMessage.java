/*
 * Pairs a station id with a broadcast in one message. Both public final fields are set once by the
 * constructor, without null checks, and callers read them directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class BroadcastMessage extends BaseMessage {
	public final StationId stationId;
	public final Broadcast broadcast;
	
	public BroadcastMessage(StationId stationId, Broadcast broadcast) {
		this.stationId = stationId;
		this.broadcast = broadcast;
	}
}
