/*
 * Casts the application context to BBCiPlayerRadioApp and returns the BitrateProvider from
 * getCastStatus. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;

public final class ServiceLookup {

    public static BitrateProvider resolveService(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getCastStatus();
    }
}
