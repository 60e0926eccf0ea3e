/*
 * QueueTypeMessage fixed to PlayQueueType.LIVE that carries a channel id string; the constructor
 * supplies the queue type itself, so callers pass only the id.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class LiveChannelMsg extends QueueTypeMessage {

	private String channelId;

	public LiveChannelMsg(String channelId) {
		// The queue type is passed to the superclass first, as Java requires, before the id is
		// stored.
		super(PlayQueueType.LIVE);
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}
}
