package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the most popular sort order is chosen.
 */
public final class PopularSortSelectedMsg extends BaseMessage {}
