/*
 * Pairs a play queue type, handed up to QueueTypeMessage's constructor, with a description string
 * that is final and set only here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueDescriptionMessage extends QueueTypeMessage {

	private final String description;

	public PlayQueueDescriptionMessage(PlayQueueType queueType, String description) {
		super(queueType);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
