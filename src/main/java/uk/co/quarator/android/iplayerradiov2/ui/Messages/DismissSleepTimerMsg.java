package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the sleep timer screen is to be dismissed.
 */
public final class DismissSleepTimerMsg extends BaseMessage {}
