package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the player drawer has opened.
 */
public final class DrawerOpenedMsg extends BaseMessage {}
