package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the hosting dialog is to be dismissed.
 */
public final class DismissDialogMsg extends BaseMessage {}
