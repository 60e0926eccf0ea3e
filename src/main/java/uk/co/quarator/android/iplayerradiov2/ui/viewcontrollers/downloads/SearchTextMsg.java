package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Message carrying a search string.
 */
public final class SearchTextMsg extends BaseMessage
{
    private String value;

    public SearchTextMsg(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

}
