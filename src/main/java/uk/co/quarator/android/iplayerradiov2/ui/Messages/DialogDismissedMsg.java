package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a dialog has been dismissed.
 */
public final class DialogDismissedMsg extends BaseMessage {}
