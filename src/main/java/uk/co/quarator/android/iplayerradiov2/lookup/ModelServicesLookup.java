/*
 * Casts the application context to BBCiPlayerRadioApp and returns the ModelServices from
 * getModelServices. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;

public final class ModelServicesLookup {

    public static ModelServices resolveModelServices(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getModelServices();
    }
}
