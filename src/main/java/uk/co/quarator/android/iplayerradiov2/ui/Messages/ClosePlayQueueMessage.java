package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the play queue is to be closed.
 */
public final class ClosePlayQueueMessage extends BaseMessage {}
