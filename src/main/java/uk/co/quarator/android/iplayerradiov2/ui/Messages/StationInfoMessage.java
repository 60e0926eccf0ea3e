/*
 * Same shape as StationDetailMessage: a final Station reference, set at construction and returned
 * by getStation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationInfoMessage extends BaseMessage {

	private final Station station;

	public StationInfoMessage(Station station) {
		this.station = station;
	}

	public Station getStation() {
		return station;
	}
}
