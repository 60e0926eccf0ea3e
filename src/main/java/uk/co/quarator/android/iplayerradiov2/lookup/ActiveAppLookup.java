/*
 * Casts the application context to BBCiPlayerRadioApp and returns the DeepLinkHandler from
 * getDebugIntents. Any other application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.debug.DeepLinkHandler;

public final class ActiveAppLookup {

    public static DeepLinkHandler resolveActiveApp(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getDebugIntents();
    }
}
