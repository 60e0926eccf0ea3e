/*
 * Reruns config startup when a broadcast arrives. It takes the config services from the
 * application object, builds a ConfigStartupController with a new TaskBuffer, and starts it.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigStartupController;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;

public final class AppUpgradedBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
        final TaskBuffer taskBuffer = new TaskBuffer();

        // The application context is cast to BBCiPlayerRadioApp, so this receiver must run inside
        // that application.
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) context.getApplicationContext();
        ConfigServices services = app.getModelServices().getConfigServices();

        ConfigStartupController startupController = new ConfigStartupController(services, context, taskBuffer);

        // Both callbacks are empty, so this receiver ignores whether startup succeeds or fails.
        ConfigStartupController.StartupCallback callback = new ConfigStartupController.StartupCallback() {
            @Override
            public void failed() {
            }

            @Override
            public void initialise() {
            }
        };

        startupController.start(callback);
	}
}
