package uk.co.quarator.android.iplayerradiov2.ui.playqueue;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent by the play queue's view. 
 *
 */
public class PlayQueueItemSelectedMsg extends BaseMessage {
}
