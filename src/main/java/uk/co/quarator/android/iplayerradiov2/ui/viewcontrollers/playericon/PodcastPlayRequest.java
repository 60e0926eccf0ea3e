/*
 * Message asking to play or pause one podcast, carrying the queue type, the podcast's id string
 * and the action; PodcastPlayerState posts it after a BooleanMessage or an EmptyMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class PodcastPlayRequest extends QueueTypeMessage {

    private final String playableId;
    private final PlayerAction action;

    public PodcastPlayRequest(PlayQueueType playQueueType, String playableId, PlayerAction action) {
        super(playQueueType);
        this.playableId = playableId;
        this.action = action;
    }

    public PlayerAction getAction() {
        return action;
    }
}
