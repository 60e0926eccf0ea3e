package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to show the full-screen overlay.
 */
public final class ShowOverlayMsg extends BaseMessage {}
