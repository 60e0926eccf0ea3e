package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the previous queue item button is pressed.
 */
public final class PreviousQueueItemClickedMessage extends BaseMessage {}
