/*
 * Gets the shared LocationPermissionManager from the application object through
 * getAppUpdateChecker; the application context must be a BBCiPlayerRadioApp, or the cast throws
 * ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.application.location;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;

public final class LocationPermissions {

    public static LocationPermissionManager fromContext(Context context) {
        final BBCiPlayerRadioApp application = (BBCiPlayerRadioApp) context.getApplicationContext();
        return application.getAppUpdateChecker();
    }

}
