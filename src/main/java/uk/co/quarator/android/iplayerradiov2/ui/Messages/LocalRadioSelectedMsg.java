package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the local radio page is chosen.
 */
public final class LocalRadioSelectedMsg extends BaseMessage {}
