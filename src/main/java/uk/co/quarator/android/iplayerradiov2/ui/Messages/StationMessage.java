/*
 * Wraps one Station in a final message. The reference is stored in a final field and returned
 * unchanged by getStation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationMessage extends BaseMessage {
	private final Station station;
	public StationMessage(Station station) {
		this.station = station;
	}
	public Station getStation() { return station; }
}
