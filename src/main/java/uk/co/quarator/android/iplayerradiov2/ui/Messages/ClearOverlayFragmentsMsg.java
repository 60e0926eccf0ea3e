package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to remove every overlay fragment.
 */
public final class ClearOverlayFragmentsMsg extends BaseMessage {}
