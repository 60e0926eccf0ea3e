package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to open the full-screen dialog.
 */
public final class OpenDialogMsg extends BaseMessage {}
