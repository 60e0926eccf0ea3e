package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to open the top entry of the navigation stack.
 */
public final class OpenStackEntryMsg extends BaseMessage {}
