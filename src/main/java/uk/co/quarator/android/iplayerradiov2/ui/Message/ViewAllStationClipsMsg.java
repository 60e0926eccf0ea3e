/*
 * Message that carries the StationId whose clips should all be shown; as a SerializableMessage, it
 * needs that id to be serializable too.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public class ViewAllStationClipsMsg extends BaseMessage implements SerializableMessage {

	private StationId stationId;

	public ViewAllStationClipsMsg(StationId stationId) {
		this.stationId = stationId;
	}

	public StationId getStationId() {
		return stationId;
	}
}
