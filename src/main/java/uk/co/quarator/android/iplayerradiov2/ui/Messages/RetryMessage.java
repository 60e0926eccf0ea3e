package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a page that failed to load is loaded again.
 */
public final class RetryMessage extends BaseMessage {}
