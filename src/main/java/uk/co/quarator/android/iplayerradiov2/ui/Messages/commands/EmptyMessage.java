/*
 * A message with no payload, recognised by its class alone.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class EmptyMessage extends BaseMessage
{
}
