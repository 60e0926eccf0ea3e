/*
 * Casts the application context to BBCiPlayerRadioApp and returns the CastController from
 * getCastSession. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;

public final class PlaybackLookup {

    public static CastController resolvePlayback(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getCastSession();
    }
}
