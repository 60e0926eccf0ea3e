/*
 * Message marked SerializableMessage that carries one StationId, set in the constructor and
 * returned by getStationId. There is no setter, and the class can be subclassed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class StationFeaturedSelectedMessage extends BaseMessage implements SerializableMessage {

	private StationId stationId;

	public StationFeaturedSelectedMessage(StationId stationId) {
		this.stationId = stationId;
	}

	public StationId getStationId() {
		return stationId;
	}
}
