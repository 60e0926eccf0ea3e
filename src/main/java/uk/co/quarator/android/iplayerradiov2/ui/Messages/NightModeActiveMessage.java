package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when night mode has become active.
 */
public final class NightModeActiveMessage extends BaseMessage {}
