package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the navigation panel has opened.
 */
public final class NavigationOpenedMsg extends BaseMessage {}
