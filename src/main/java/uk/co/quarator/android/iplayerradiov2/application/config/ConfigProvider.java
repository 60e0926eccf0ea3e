/*
 * Read side of config holding: reports whether a config exists, returns it, and registers
 * listeners for later updates.
 */
package uk.co.quarator.android.iplayerradiov2.application.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public interface ConfigProvider {
    boolean isLoaded();

    Config getConfig();

    void addListener(ConfigUpdateListener listener);
}
