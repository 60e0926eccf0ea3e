/*
 * Casts the application context to BBCiPlayerRadioApp and returns the BitmapCache from
 * getUiNotifier. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;

public final class UiLookup {

    public static BitmapCache resolveUi(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getUiNotifier();
    }
}
