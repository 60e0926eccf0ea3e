/*
 * Pairs a label string with the PlayerAction it targets, under a queue type that the caller
 * chooses. Unlike the LIVE messages, the PlayQueueType here is a constructor argument that is
 * handed straight to QueueTypeMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueLabelMsg extends QueueTypeMessage {

	private PlayerAction target;
	private String label;

	/**
	 * The arguments run queue type, label, target; label and target are stored unchecked.
	 */
	public PlayQueueLabelMsg(PlayQueueType queueType, String label, PlayerAction target) {
		super(queueType);
		this.target = target;
		this.label = label;
	}

	public PlayerAction getTarget() {
		return target;
	}

	public String getLabel() {
		return label;
	}
}
