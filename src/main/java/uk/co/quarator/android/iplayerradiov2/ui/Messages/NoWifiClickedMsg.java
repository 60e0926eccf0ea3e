package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the no-wifi notice is pressed.
 */
public final class NoWifiClickedMsg extends BaseMessage {}
