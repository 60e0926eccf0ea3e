package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when night mode is chosen.
 */
public final class NightModeClickedMsg extends BaseMessage {}
