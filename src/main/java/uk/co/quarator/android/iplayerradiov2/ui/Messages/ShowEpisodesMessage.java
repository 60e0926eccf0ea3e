package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the download settings entry is chosen in the settings; opens the download settings.
 */
public final class ShowEpisodesMessage extends BaseMessage {}
