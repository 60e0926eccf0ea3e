package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the positive button of a dialog is pressed.
 */
public final class DialogPositiveMsg extends BaseMessage {}
