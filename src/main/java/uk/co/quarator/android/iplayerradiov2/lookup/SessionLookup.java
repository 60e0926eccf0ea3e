/*
 * Casts the application context to BBCiPlayerRadioApp and returns the PlaybackController from
 * getPlayerStats. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.playback.cache.PlaybackController;

public final class SessionLookup {

    public static PlaybackController resolveSession(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getPlayerStats();
    }
}
