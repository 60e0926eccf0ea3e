/*
 * Tags a title string with a play queue type, which is passed to the QueueTypeMessage superclass
 * constructor.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueTitleMessage extends QueueTypeMessage {

	private String title;

	public PlayQueueTitleMessage(PlayQueueType queueType, String title) {
		super(queueType);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
