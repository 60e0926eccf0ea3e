/*
 * Casts the application context to BBCiPlayerRadioApp and returns the SignInPolicy from
 * getMsiController. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.msi.SignInPolicy;

public final class ReminderLookup {

    public static SignInPolicy resolveReminder(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getMsiController();
    }
}
