package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the menu button of the top bar is pressed.
 */
public final class MenuButtonClickedMsg extends BaseMessage {}
