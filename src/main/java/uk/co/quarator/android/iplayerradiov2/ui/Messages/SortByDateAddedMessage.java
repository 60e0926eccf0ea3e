package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the sort by date added is chosen.
 */
public final class SortByDateAddedMessage extends BaseMessage {}
