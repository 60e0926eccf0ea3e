package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the settings button is pressed.
 */
public final class SettingsClickedMsg extends BaseMessage {}
