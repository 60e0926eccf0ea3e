package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the screen is to be kept on.
 */
public final class KeepScreenOnMessage extends BaseMessage {}
