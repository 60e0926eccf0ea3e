package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to play the previous queue item.
 */
public final class PreviousQueueItemMessage extends BaseMessage {}
