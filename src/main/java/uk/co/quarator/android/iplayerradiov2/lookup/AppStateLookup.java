/*
 * Casts the application context to BBCiPlayerRadioApp and returns the SeekPositionHolder from
 * getSeekHolder. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.SeekPositionHolder;

public final class AppStateLookup {

    public static SeekPositionHolder resolveAppState(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSeekHolder();
    }
}
