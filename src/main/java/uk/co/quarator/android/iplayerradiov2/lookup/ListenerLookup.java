/*
 * Casts the application context to BBCiPlayerRadioApp and returns the PlayerAnalytics from
 * getSessionMonitor. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.analytics.PlayerAnalytics;

public final class ListenerLookup {

    public static PlayerAnalytics resolveListener(Context context)
    {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSessionMonitor();
    }
}
