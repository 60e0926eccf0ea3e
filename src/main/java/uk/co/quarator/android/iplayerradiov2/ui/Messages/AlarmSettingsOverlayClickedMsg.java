package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the alarm settings overlay is asked for.
 */
public final class AlarmSettingsOverlayClickedMsg extends BaseMessage {}
