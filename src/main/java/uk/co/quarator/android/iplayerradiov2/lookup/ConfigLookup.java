/*
 * Casts the application context to BBCiPlayerRadioApp and returns the MsiManager from
 * getLaunchController. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;

public final class ConfigLookup {

    public static MsiManager resolveConfig(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getLaunchController();
    }
}
