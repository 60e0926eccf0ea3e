/*
 * Carries a subtitle string for one play queue type; the type is handed to QueueTypeMessage's
 * constructor and the subtitle kept here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueSubtitleMessage extends QueueTypeMessage {

	private String subtitle;

	public PlayQueueSubtitleMessage(PlayQueueType queueType, String subtitle) {
		super(queueType);
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
