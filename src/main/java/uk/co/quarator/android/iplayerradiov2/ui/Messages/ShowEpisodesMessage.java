package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to show the episodes list.
 */
public final class ShowEpisodesMessage extends BaseMessage {}
