/*
 * Shares StationNameMessage's layout of a name string and a StationId, so receivers tell the two
 * apart only by class.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationSearchMessage extends BaseMessage {

	private final String name;
	private final StationId station;

	public StationSearchMessage(String name, StationId station) {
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
