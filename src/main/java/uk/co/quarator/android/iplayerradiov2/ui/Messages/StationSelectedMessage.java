/*
 * Immutable message holding one StationId, set at construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the id of a chosen station.
 */
public final class StationSelectedMessage extends BaseMessage {

	private final StationId stationId;

	/**
	 * The id is stored as given, with no null check, and getStationId returns it unchanged.
	 */
	public StationSelectedMessage(StationId stationId) {
		this.stationId = stationId;
	}

	public StationId getStationId() {
		return stationId;
	}
}
