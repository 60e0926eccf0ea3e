package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to move to the previous item of the play queue.
 */
public final class PreviousInQueueMsg extends BaseMessage {}
