package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent once tracks have loaded.
 */
public final class TracksLoadedMsg extends BaseMessage {}
