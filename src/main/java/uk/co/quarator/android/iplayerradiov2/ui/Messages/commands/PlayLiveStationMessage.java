package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Asks for the live stream of a station to be played.
 */
public final class PlayLiveStationMessage extends BaseMessage {

	private final StationId station;

	public PlayLiveStationMessage(StationId station) {
		this.station = station;
	}

	public StationId getStation() {
		return station;
	}
}
