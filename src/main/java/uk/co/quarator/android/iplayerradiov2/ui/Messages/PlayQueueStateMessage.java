/*
 * Attaches a label and a PlayerAction to a play queue type, which is passed on to QueueTypeMessage
 * before either field is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PlayQueueStateMessage extends QueueTypeMessage {

	private PlayerAction state;
	private String label;

	/**
	 * Arguments run label then state, the reverse of the field order, so callers must match this
	 * signature.
	 */
	public PlayQueueStateMessage(PlayQueueType queueType, String label, PlayerAction state) {
		super(queueType);
		this.state = state;
		this.label = label;
	}

	public PlayerAction getState() {
		return state;
	}

	public String getLabel() {
		return label;
	}
}
