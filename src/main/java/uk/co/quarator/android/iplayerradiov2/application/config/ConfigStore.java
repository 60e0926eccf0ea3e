/*
 * Holds the latest config and passes each update on to registered listeners, so it sits between a
 * config source and the code that uses config. A source calls onConfigUpdate, which replaces the
 * stored config and then forwards it to every listener in the order they were added. Readers can
 * poll isLoaded and getConfig instead of listening.
 */
package uk.co.quarator.android.iplayerradiov2.application.config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class ConfigStore implements ConfigUpdateListener, ConfigProvider {

    private final List<ConfigUpdateListener> listeners;
    private Config config;

    public ConfigStore() {
        listeners = new ArrayList<>();
    }

    @Override
    public void onConfigUpdate(Config config) {
        // Stored before notifying, so a listener that calls getConfig during the callback sees the
        // new value.
        this.config = config;
        for (ConfigUpdateListener listener : listeners) {
            listener.onConfigUpdate(this.config);
        }
    }

    @Override
    public boolean isLoaded() {
        // Any non-null config counts as loaded; an update carrying null makes the store unloaded
        // again.
        return config != null;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void addListener(ConfigUpdateListener listener) {
        // A listener already present (by equals) is not added again, so it is notified once per
        // update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

}
