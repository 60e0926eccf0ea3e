/*
 * Implements Trigger by starting BackgroundDownloadService, but only when ConnectivityChecker
 * reports a connection; when offline, refresh does nothing and a later refresh must start the
 * service.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import android.content.Context;
import android.content.Intent;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.downloads.BackgroundDownloadService;
import uk.co.quarator.download.Trigger;

/**
 * Starts downloads through {@link BackgroundDownloadService} if there is an active network connection
 */
public final class DownloadServiceStarter implements Trigger {
    public static final String TAG = "uk.co.quarator.android.iplayerradiov2.downloads.e.b";
    private Context context;

    public DownloadServiceStarter(Context context) {
        this.context = context;
    }

    @Override
    public void refresh() {
        // A new checker is built on each refresh, so connectivity is tested at call time, not
        // remembered.
        final ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
        if (connectivityChecker.isConnected()) {
            context.startService(new Intent(context, BackgroundDownloadService.class));
        }
    }
}
