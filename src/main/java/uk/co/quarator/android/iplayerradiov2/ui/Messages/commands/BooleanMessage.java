/*
 * Carries one boolean flag as a message payload. The flag is fixed by the constructor and read
 * back through getEnabled.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class BooleanMessage extends BaseMessage
{
    private boolean enabled;

    public BooleanMessage(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean getEnabled()
    {
        return enabled;
    }
}
