/*
 * Casts the application context to BBCiPlayerRadioApp and returns the DownloadManager from
 * getDownloadManager. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;

public final class DownloadsLookup {

    public static DownloadManager resolveDownloads(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getDownloadManager();
    }
}
