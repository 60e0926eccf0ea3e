package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the alarm is to be cancelled.
 */
public final class CancelAlarmMessage extends BaseMessage {}
