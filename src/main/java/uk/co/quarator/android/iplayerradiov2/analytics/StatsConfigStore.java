/*
 * Contract for saving and loading StatsConfig and reading the usage sharing flag.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;

public interface StatsConfigStore {
    void saveConfig(StatsConfig config);
    StatsConfig loadConfig();
    boolean isUsageSharingEnabled();
}
