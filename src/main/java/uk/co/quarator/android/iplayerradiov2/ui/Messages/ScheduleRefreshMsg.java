package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a schedule is to be refreshed.
 */
public final class ScheduleRefreshMsg extends BaseMessage {}
