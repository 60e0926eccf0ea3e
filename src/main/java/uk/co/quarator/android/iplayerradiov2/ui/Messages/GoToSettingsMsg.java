package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the settings screen is asked for.
 */
public final class GoToSettingsMsg extends BaseMessage {}
