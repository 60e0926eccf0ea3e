package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the clock is asked for from the full-screen player.
 */
public final class FullScreenPlayerClockClickedMsg extends BaseMessage {}
