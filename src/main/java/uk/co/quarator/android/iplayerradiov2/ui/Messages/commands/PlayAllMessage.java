package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

/**
 * Message for a play all action, carrying the PLAYALL play queue type
 */
public final class PlayAllMessage extends QueueTypeMessage
{
    public PlayAllMessage()
    {
        super(PlayQueueType.PLAYALL);
    }

}
