/*
 * Non-final message marked SerializableMessage that carries one StationId. It is set at
 * construction and returned by getStationId, and no setter exists, so the value stays fixed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class ViewStationMostPopularMsg extends BaseMessage implements SerializableMessage {

	private StationId stationId;

	public ViewStationMostPopularMsg(StationId stationId) {
		this.stationId = stationId;
	}

	public StationId getStationId() {
		return stationId;
	}

}
