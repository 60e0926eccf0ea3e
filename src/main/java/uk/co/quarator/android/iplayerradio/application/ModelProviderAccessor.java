/*
 * Returns the ModelProvider held by the application object; the cast fails unless the application
 * class is BBCiPlayerRadioApp.
 */
package uk.co.quarator.android.iplayerradio.application;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;

public class ModelProviderAccessor {

    public static ModelProvider fromContext(Context context) {
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) context.getApplicationContext();
        return app.getModelProvider();
    }

}
