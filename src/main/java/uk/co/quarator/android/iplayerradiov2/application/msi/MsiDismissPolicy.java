package uk.co.quarator.android.iplayerradiov2.application.msi;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.MsiConfig;
import uk.co.quarator.android.iplayerradiov2.util.TimeSource;

/**
 * Defines the rules for how many times a user is allowed
 * to dismiss the MSI dialog,
 * and how long the rest period is before they see the dialog again.
 *
 * The DismissStore is responsible for managing the counts and times
 * associated with the previous dismissals.
 */
public class MsiDismissPolicy {
    private MsiConfig msiConfig;
    private DismissStore dismissStore;
    private TimeSource clock;

    public MsiDismissPolicy(MsiConfig msiConfig, DismissStore dismissStore, TimeSource clock) {
        this.msiConfig = msiConfig;
        this.dismissStore = dismissStore;
        this.clock = clock;
    }

    /**
     *
     * @return true if xml dismissCount is > the store dismissCount
     */
    public boolean canDismiss() {
        int dismissCount = dismissStore.getDismissCount();
        // With a maximum of 3, dismissal is allowed while the stored count is 0 to 2.
        return dismissCount < msiConfig.maxDismissCount;
    }

    /**
     * Checks whether the last dismissal lies within the configured rest period.
     *
     * @return true while the rest period since the last dismissal has not yet passed
     */
    public boolean isInRestPeriod() {
        // The result is true inside the window. For example, with 3600 s
        // and a dismiss 10 minutes ago: 600000 < 3600000, so it returns true. Multiplying by 1000
        // happens in int if the field is int.
        return clock.currentTimeMillis() - dismissStore.getLastDismissTime() < msiConfig.msiRestPeriodSeconds * 1000;
    }
}
