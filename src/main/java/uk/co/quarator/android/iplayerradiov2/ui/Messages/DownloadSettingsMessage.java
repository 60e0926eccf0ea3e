package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the download settings entry is chosen.
 */
public final class DownloadSettingsMessage extends BaseMessage {}
