/*
 * Casts the application context to BBCiPlayerRadioApp and returns the MyLocalStationService from
 * getMyLocalStations. If the application is another class, this throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;

public final class LocalStationLookup {

    public static MyLocalStationService resolveLocalStation(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getMyLocalStations();
    }
}
