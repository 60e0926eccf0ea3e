package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when an overlay is closed.
 */
public final class CloseOverlayMessage extends BaseMessage {}
