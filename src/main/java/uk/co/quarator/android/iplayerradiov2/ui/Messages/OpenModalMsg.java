package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the downloads screen's settings button is pressed; opens the download settings in
 * the modal screen.
 */
public final class OpenModalMsg extends BaseMessage {}
