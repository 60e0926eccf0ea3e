/*
 * Casts the application context to BBCiPlayerRadioApp and returns the AppSettings from
 * getSettings. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;

public final class SettingsLookup {

    public static AppSettings resolveSettings(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSettings();
    }
}
