package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when sign out is chosen in the settings.
 */
public final class BBCiDSignOutClickedMsg extends BaseMessage {}
