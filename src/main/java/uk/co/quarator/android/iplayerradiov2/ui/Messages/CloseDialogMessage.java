package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a dialog is closed with no choice made.
 */
public final class CloseDialogMessage extends BaseMessage {}
