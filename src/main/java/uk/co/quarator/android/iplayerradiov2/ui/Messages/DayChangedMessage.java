package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when another day is chosen in a schedule.
 */
public final class DayChangedMessage extends BaseMessage {}
