package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the sort by title is chosen.
 */
public final class SortByTitleMsg extends BaseMessage {}
