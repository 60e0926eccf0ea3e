package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to show the settings screen.
 */
public final class ShowSettingsMsg extends BaseMessage {}
