/*
 * Captures, once at construction, the device and app facts that config services use to choose a
 * promotion or What's New page. These are the app version string, whether touch exploration is on,
 * two resource flags, and whether the build came from the Amazon store. Every field is final, so a
 * new instance must be built to pick up changed settings.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion;

import android.support.v4.app.FragmentActivity;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.application.AppStore;
import uk.co.quarator.android.iplayerradiov2.application.AppVersions;
import uk.co.quarator.android.iplayerradiov2.application.StoreDetector;

public class PromotionConfig {
    private final String configId;
    private final boolean isFeatureEnabled;
    private final boolean isEpisodeDownloadsEnabled;
    private final boolean isLargeScreen;
    private final boolean isAmazon;
    private final boolean isPromoEnabled;

    public PromotionConfig(FragmentActivity activity) {
        configId = AppVersions.getAppVersion(activity);
        // isFeatureEnabled holds the accessibility touch-exploration setting, not a feature flag.
        isFeatureEnabled = AccessibilityHelper.getInstance(activity).isTouchExplorationEnabled();
        isEpisodeDownloadsEnabled = activity.getResources().getBoolean(R.bool.episode_downloads_enabled);
        isLargeScreen = activity.getResources().getBoolean(R.bool.large_screen);
        isAmazon = StoreDetector.detectStore() == AppStore.Amazon;
        // Fixed to false for every instance; no constructor input changes it.
        isPromoEnabled = false;
    }

    public String getConfigId() {
        return configId;
    }

    public boolean isFeatureEnabled() {
        return isFeatureEnabled;
    }

    public boolean isEpisodeDownloadsEnabled() {
        return isEpisodeDownloadsEnabled;
    }

    public boolean isLargeScreen() {
        return isLargeScreen;
    }

    public boolean isAmazon() {
        return isAmazon;
    }

    public boolean isPromoEnabled() {
        return isPromoEnabled;
    }
}
