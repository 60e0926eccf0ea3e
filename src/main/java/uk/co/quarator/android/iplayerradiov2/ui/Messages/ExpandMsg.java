/*
 * Final marker message with no fields; receivers react to its class alone.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ExpandMsg extends BaseMessage {}
