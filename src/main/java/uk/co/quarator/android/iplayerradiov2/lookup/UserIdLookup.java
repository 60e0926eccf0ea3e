/*
 * Casts the application context to BBCiPlayerRadioApp and returns the DownloadQueue from
 * getSignInManager. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;

public final class UserIdLookup {

    public static DownloadQueue resolveUserId(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSignInManager();
    }
}
