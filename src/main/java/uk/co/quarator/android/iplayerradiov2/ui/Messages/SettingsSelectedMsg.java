package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the settings entry is chosen.
 */
public final class SettingsSelectedMsg extends BaseMessage {}
