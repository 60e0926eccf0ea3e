package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent after a sleep timer option has been chosen.
 */
public final class SleepTimerChosenMessage extends BaseMessage {}
