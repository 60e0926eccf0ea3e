package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a paged screen goes back to its first page.
 */
public final class PageResetMsg extends BaseMessage {}
