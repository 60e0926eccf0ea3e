/*
 * Casts the application context to BBCiPlayerRadioApp and returns the MediaPlaybackPositionStore
 * from getPlaybackPositionStore. If the application is another class, this throws
 * ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;

public final class PositionStoreLookup {

    public static MediaPlaybackPositionStore resolvePositionStore(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getPlaybackPositionStore();
    }
}
