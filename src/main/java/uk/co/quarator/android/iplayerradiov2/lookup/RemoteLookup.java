/*
 * Casts the application context to BBCiPlayerRadioApp and returns the ConfigProvider from
 * getConfigUpdates. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigProvider;

public final class RemoteLookup {

    public static ConfigProvider resolveRemote(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getConfigUpdates();
    }
}
