package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent once the tracks of a broadcast have loaded.
 */
public final class BroadcastTracksLoadedMsg extends BaseMessage {}
