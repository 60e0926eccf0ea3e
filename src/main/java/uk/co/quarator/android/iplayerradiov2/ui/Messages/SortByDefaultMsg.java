package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the default sort order is chosen.
 */
public final class SortByDefaultMsg extends BaseMessage {}
