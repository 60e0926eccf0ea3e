/*
 * Carries one playback position in milliseconds as a bus message; it is set in the constructor and
 * only read afterwards.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class PositionMessage
        extends BaseMessage
{
    private long positionMs;

    public long getPositionMs()
    {
        return positionMs;
    }

    public PositionMessage(long positionMs)
    {
        this.positionMs = positionMs;
    }
}
