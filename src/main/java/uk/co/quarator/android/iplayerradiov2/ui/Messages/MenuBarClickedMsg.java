package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the top bar is pressed.
 */
public final class MenuBarClickedMsg extends BaseMessage {}
