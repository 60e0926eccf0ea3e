/*
 * A BroadcastReceiver that turns every broadcast it receives into one listener callback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system's volume-changed broadcast and tells its listener.
 */
public final class VolumeReceiver extends BroadcastReceiver {

    public interface Listener {
        void onVolumeChanged();
    }

    private final Listener listener;

    public VolumeReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never inspected, so the filter it is registered with decides what counts
        // as a volume change. The callback carries no volume value.
        listener.onVolumeChanged();
    }
}
