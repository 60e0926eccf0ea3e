/*
 * QueueTypeMessage fixed to PlayQueueType.LIVE that carries a station id as a plain string rather
 * than a StationId; callers pass only that string.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class LiveStationMsg extends QueueTypeMessage {

	private String stationId;

	public LiveStationMsg(String stationId) {
		super(PlayQueueType.LIVE);
		this.stationId = stationId;
	}

	public String getStationId() {
		return stationId;
	}
}
