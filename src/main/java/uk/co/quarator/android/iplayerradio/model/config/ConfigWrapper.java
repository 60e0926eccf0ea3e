/*
 * Outer holder for the top-level Config, which getConfig returns as is.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import uk.co.quarator.android.iplayerradio.model.Config;

public class ConfigWrapper {
    private Config config;

    public Config getConfig() {
        return config;
    }
}
