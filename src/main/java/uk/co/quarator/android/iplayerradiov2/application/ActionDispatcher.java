/*
 * Runs config loading on the given ConfigLoadingScreen and relays its ready signal to the supplied
 * ActionCallback. Nothing happens until run is called, and onFinished fires only when the screen
 * invokes the listener passed to start.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigLoadingScreen;

public class ActionDispatcher {
    private ConfigLoadingScreen registry;
    private ActionCallback callback;

    public ActionDispatcher(ConfigLoadingScreen registry, ActionCallback callback) {
        this.registry = registry;
        this.callback = callback;
    }

    public void run() {
        ConfigLoadingScreen.ConfigReadyListener listener = new ConfigLoadingScreen.ConfigReadyListener() {
            @Override public void onReady() {
                callback.onFinished();
            }
        };
        registry.start(listener);
    }

    public interface ActionCallback {
        void onFinished();
    }
}
