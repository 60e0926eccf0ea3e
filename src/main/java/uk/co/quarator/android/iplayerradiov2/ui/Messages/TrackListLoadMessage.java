package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a track list is loaded.
 */
public final class TrackListLoadMessage extends BaseMessage {}
