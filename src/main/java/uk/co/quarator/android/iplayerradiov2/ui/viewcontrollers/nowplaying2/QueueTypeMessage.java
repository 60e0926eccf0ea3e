/*
 * Carries one PlayQueueType as a bus message; the final field is set once in the constructor and
 * only read through the getter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class QueueTypeMessage extends BaseMessage
{
    private final PlayQueueType queueType;

    public QueueTypeMessage(final PlayQueueType queueType)
    {
        this.queueType = queueType;
    }

    public PlayQueueType getQueueType()
    {
        return queueType;
    }
}
