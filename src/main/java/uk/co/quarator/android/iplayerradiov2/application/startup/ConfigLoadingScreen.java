/*
 * Holds the main activity until config is ready. If the app is already initialized, the caller is
 * told at once. Otherwise a loading layout is shown and a config fetch is queued. On success it
 * initializes playback services and then calls the ready listener. On failure it shows the error
 * state, and retry rebuilds the layout and queues another fetch. The listener passed to start is
 * kept in a field for these callbacks, so start must come first.
 */
package uk.co.quarator.android.iplayerradiov2.application.startup;

import android.app.Activity;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.GetConfigTask;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivityDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.GetConfigLoadingScreenViewImpl;

public final class ConfigLoadingScreen {
    public interface ConfigReadyListener {
        void onReady();
    }

    private ConfigServices configServices;
    private Activity activity;
    private MainActivityDelegate navigator;
    private ConfigReadyListener listener;

    public ConfigLoadingScreen(ConfigServices configServices, Activity activity, MainActivityDelegate navigator) {
        this.configServices = configServices;
        this.activity = activity;
        this.navigator = navigator;
    }

    public void start(final ConfigReadyListener listener) {
        this.listener = listener;

        if (getApp().isInitialized()) {
            // No layout is set on this path, so the caller decides what the screen shows.
            listener.onReady();
        } else {
            showLoadingScreen();
        }
    }

    private void showLoadingScreen() {
        // Setting the content view on every attempt, retries included, gives a fresh view, and the
        // retry listener is attached to it again below.
        activity.setContentView(R.layout.activity_get_config);
        final GetConfigLoadingScreenViewImpl errorView = (GetConfigLoadingScreenViewImpl) activity.findViewById(R.id.get_config_loading_screen);
        errorView.setRetryClickListener(new FailedToLoadView.RetryListener() {
            @Override
            public void onRetry() {
                // After hiding the error, the rebuild sets a new layout and hides that view's
                // error too.
                errorView.hideError();
                showLoadingScreen();
            }
        });

        // Each attempt starts with the error hidden until the fetch reports back.
        errorView.hideError();

        GetConfigTask retrieveConfigTask = configServices.getRetrieveConfigTask(new GetConfigTask.GetConfigListener() {
            @Override
            public void onConfigRetrieved(final Config config) {
                // Playback services are set up before onReady, so the ready code can rely on them.
                getApp().initPlaybackServices();
                listener.onReady();
            }

            @Override
            public void onConfigRetrieveFailed() {
                errorView.showError();
            }
        });

        // Creating the task above does nothing by itself; it runs only once handed to the app
        // component's queue here.
        navigator.getAppComponent().addFirst(retrieveConfigTask);
    }

    private BBCiPlayerRadioApp getApp() {
        return (BBCiPlayerRadioApp) activity.getApplicationContext();
    }
}
