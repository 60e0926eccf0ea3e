/*
 * Message that carries one download id string, returned unchanged by getValue.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class DownloadIdMsg extends BaseMessage
{
    private String value;

    public DownloadIdMsg(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

}
