package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the track list of a programme is loaded.
 */
public final class TracklistLoadMessage extends BaseMessage {}
