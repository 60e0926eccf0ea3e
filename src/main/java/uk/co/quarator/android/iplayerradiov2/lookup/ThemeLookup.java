/*
 * Casts the application context to BBCiPlayerRadioApp and returns the ListenerRegistry from
 * getMediaActions. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;

public final class ThemeLookup {

    public static ListenerRegistry resolveTheme(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getMediaActions();
    }
}
