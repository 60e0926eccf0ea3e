package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when retry is pressed on a list that failed to load.
 */
public final class RetryClickedMessage extends BaseMessage {}
