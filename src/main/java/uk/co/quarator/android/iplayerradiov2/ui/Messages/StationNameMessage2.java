/*
 * Pairs a station id with a name string in a final message. Both fields are final, set only by the
 * constructor and exposed through getters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationNameMessage2 extends BaseMessage {
	private final StationId stationId;
	private final String name;
	
	public StationNameMessage2(StationId stationId, String name) {
		this.stationId = stationId;
		this.name = name;
	}

	public StationId getStationId() { return stationId; }
	public String getName() { return name; }
}
