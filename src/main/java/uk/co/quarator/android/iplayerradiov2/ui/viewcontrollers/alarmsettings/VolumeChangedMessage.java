/*
 * Message holding the alarm volume exactly as the int reported by the view's volume listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class VolumeChangedMessage extends BaseMessage {

    private int volume;

    public VolumeChangedMessage(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

}
