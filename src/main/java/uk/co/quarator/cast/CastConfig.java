/*
 * Settings for a cast setup: receiver app id, activity class, stats callback, and flags for
 * autoplay, tracking, live, DRM and debug.
 */
package uk.co.quarator.cast;

import com.google.android.libraries.cast.companionlibrary.BBCCastStatsCallback;

public interface CastConfig {

    String getCastAppId();

    Class<?> getActivityClass();

    BBCCastStatsCallback getStatsCallback();

    boolean isAutoPlay();

    boolean isTrackingEnabled();

    boolean isLiveStream();

    boolean isDrmEnabled();

    boolean isDebug();
}
