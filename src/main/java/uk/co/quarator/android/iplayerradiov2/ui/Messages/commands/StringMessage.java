/*
 * A message holding a text string and a dismissible flag. The only constructor sets dismissible to
 * true, so isDismissible is true for every instance.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StringMessage extends BaseMessage
{
    private final String text;
    private final boolean dismissible;

    public StringMessage(String text)
    {
        this.text = text;
        this.dismissible = true;
    }

    public String getText()
    {
        return text;
    }

    public boolean isDismissible()
    {
        return dismissible;
    }
}
