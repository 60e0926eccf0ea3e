package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when follows are to be sorted by date.
 */
public final class SortFollowsByDateMessage extends BaseMessage {}
