/*
 * Queue-type message that pairs a PlayQueueType with an id string, stored at construction and
 * returned unchanged by getId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public final class IdPlayQueueType extends QueueTypeMessage {
	private String id;

	public IdPlayQueueType(PlayQueueType type, String id) {
		super(type);
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
