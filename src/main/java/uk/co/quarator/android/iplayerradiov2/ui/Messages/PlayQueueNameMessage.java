/*
 * Attaches a name string to a play queue type; the type goes to the QueueTypeMessage constructor,
 * the name stays here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueNameMessage extends QueueTypeMessage {

	private String name;

	public PlayQueueNameMessage(PlayQueueType queueType, String name) {
		super(queueType);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
