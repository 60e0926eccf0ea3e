/*
 * Gets the app's IdentityManager by casting the context to the application class, so a context of
 * any other type throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.IdentityManager;

public class AppStatsAccess {
    public static IdentityManager getStatsProvider(Context context) {
        return ((BBCiPlayerRadioApp) context).getAnalyticsConfigurator();
    }
}
