/*
 * Queue-type message that pairs a PlayQueueType with a name string, stored at construction and
 * returned unchanged by getName.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public final class NamedPlayQueueType extends QueueTypeMessage {
	private String name;

	public NamedPlayQueueType(PlayQueueType type, String name) {
		super(type);
		this.name = name;
	}

	public String getName() {
		return name;
	}


}
