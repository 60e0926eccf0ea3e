/*
 * Queue-type message that pairs a PlayQueueType with a text string, stored at construction and
 * returned unchanged by getText.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public final class TextPlayQueueType extends QueueTypeMessage {
	private String text;

	public TextPlayQueueType(PlayQueueType type, String text) {
		super(type);
		this.text = text;
	}

	public String getText() {
		return text;
	}


}
