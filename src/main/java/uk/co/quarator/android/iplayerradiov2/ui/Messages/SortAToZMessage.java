package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the A-Z sort order is chosen.
 */
public final class SortAToZMessage extends BaseMessage {}
