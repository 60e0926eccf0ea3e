/*
 * Callback that receives each new config as it is pushed.
 */
package uk.co.quarator.android.iplayerradiov2.application.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public interface ConfigUpdateListener {
    void onConfigUpdate(Config config);
}
