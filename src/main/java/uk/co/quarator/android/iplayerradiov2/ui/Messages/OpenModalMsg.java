package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent to open the modal screen.
 */
public final class OpenModalMsg extends BaseMessage {}
