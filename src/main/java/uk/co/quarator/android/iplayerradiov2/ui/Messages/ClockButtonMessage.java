package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the clock button of the player is pressed.
 */
public final class ClockButtonMessage extends BaseMessage {}
