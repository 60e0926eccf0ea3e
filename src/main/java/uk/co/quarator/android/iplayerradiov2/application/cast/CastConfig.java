/*
 * Supplies fixed settings to the cast library through the uk.co.quarator.cast.CastConfig
 * interface: the receiver app id given at construction, MainActivity as the activity class, a
 * no-op stats callback, and tracking on with auto-play, live stream, DRM and debug all off.
 */
package uk.co.quarator.android.iplayerradiov2.application.cast;

import com.google.android.libraries.cast.companionlibrary.BBCCastStatsCallback;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

public class CastConfig implements uk.co.quarator.cast.CastConfig {
    private String castAppId;

    public CastConfig(String castAppId) {
        this.castAppId = castAppId;
    }

    @Override
    public String getCastAppId() {
        return castAppId;
    }

    @Override
    public Class<?> getActivityClass() {
        return MainActivity.class;
    }

    @Override
    public BBCCastStatsCallback getStatsCallback() {
        return BBCCastStatsCallback.NULL;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlayDefault();
    }

    /**
     * Static so code without an instance reads the same auto-play value that isAutoPlay returns.
     */
    public static boolean autoPlayDefault() {
        return false;
    }

    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

    @Override
    public boolean isDrmEnabled() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

}
