/*
 * Pairs a name string with a StationId; the constructor takes name first, then station, and both
 * fields are final.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationNameMessage extends BaseMessage {

	private final String name;
	private final StationId station;

	public StationNameMessage(String name, StationId station) {
		this.name = name;
		this.station = station;
	}

	public StationId getStation() {
		return station;
	}

	public String getName() {
		return name;
	}
}
