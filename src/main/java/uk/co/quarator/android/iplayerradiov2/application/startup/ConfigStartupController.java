/*
 * A counterpart to the loading screen with no view of its own. If the app is already initialized
 * it calls initialise at once; otherwise it queues a config fetch through addFirst on the task
 * queue. A successful fetch initializes playback services and then calls initialise. A failure
 * calls failed, and nothing here retries. The callback given to start is kept in a field for the
 * fetch result, so start must run first.
 */
package uk.co.quarator.android.iplayerradiov2.application.startup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.GetConfigTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class ConfigStartupController {

    /**
     * start leads to initialise either at once or after a successful fetch, and to failed after an
     * unsuccessful one.
     */
    public interface StartupCallback {
        void initialise();

        void failed();
    }

    private ConfigServices configServices;
    private Context context;
    private TaskQueue taskRunner;

    private StartupCallback listener;

    public ConfigStartupController(ConfigServices configServices, Context context,
                                   TaskQueue taskRunner) {
        this.configServices = configServices;
        this.context = context;
        this.taskRunner = taskRunner;
    }

    public void start(StartupCallback listener) {
        this.listener = listener;

        if (getApp().isInitialized()) {
            listener.initialise();
        } else {
            loadConfig();
        }
    }

    private void loadConfig() {
        GetConfigTask retrieveConfigTask = configServices.getRetrieveConfigTask(new GetConfigTask.GetConfigListener() {
            @Override
            public void onConfigRetrieved(final Config config) {
                // Playback services come up before initialise, so the callback can use them.
                getApp().initPlaybackServices();
                listener.initialise();
            }

            @Override
            public void onConfigRetrieveFailed() {
                listener.failed();
            }
        });

        taskRunner.addFirst(retrieveConfigTask);
    }

    private BBCiPlayerRadioApp getApp() {
        // The cast throws ClassCastException if the application is not a BBCiPlayerRadioApp.
        return (BBCiPlayerRadioApp) context.getApplicationContext();
    }
}
