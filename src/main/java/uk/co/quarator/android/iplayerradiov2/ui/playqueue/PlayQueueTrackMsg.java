/*
 * Declares a message type that adds no fields or behaviour to BaseMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.playqueue;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class PlayQueueTrackMsg extends BaseMessage {

}
