/*
 * Wraps one immutable int, exposed as a position, so it can be sent as a message.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class IntMessage extends BaseMessage
{
    private final int position;

    public IntMessage(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }
}
