/*
 * Holds a URL string for a given play queue type; the type goes to QueueTypeMessage's constructor,
 * the string to a private field.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueUrlMessage extends QueueTypeMessage {

	private String url;

	public PlayQueueUrlMessage(PlayQueueType queueType, String url) {
		super(queueType);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
