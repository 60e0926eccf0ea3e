/*
 * Answers every data-access setting query for the app from the Android Context, its resources and
 * a few helper classes. Callers hold one instance and call its getters whenever they need a value.
 * URL, user-agent and override values come from fields set once, while timing, cache and image
 * limits come from integer resources, several multiplied by 1000 before return. Network state is
 * asked live from a ConnectivityChecker, and display-dependent answers read the current
 * DisplayMetrics.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.DataAccessConfig;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache2.CacheStore;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache2.SqliteCacheStore;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.MemoryCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.lookup.RecentTracksLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.RecentTracksProvider;
import uk.co.quarator.android.iplayerradiov2.util.DebugUtils;

/**
 * Default implementation of {@link DataAccessConfig}
 */
public final class AppConfiguration implements DataAccessConfig {

    private static final String TAG = AppConfiguration.class.getCanonicalName();
    /**
     * One MemoryCache made at construction; getStorage returns this same instance to every caller,
     * so all of them share its contents.
     */
    private final MemoryCache imageCache;
    private final ConnectivityChecker networkStatus;
    private final String userAgent;
    private final String versionedConfigUrl;
    private final String rootDir;
    private final boolean overrideEnabled;
    private String configUrl = null;
    /**
     * Package-private and not final; every resource-backed getter and the cache-store and
     * recent-tracks factories read through it.
     */
    Context context;

    /**
     * Strings, the override flag and the connectivity checker are fixed at construction.
     * Resource-backed getters read their resources again on every call.
     */
    public AppConfiguration(final Context context) {
        this.context = context;

        userAgent = UserAgentFactory.getUserAgent(context);
        overrideEnabled = DebugUtils.isOverrideEnabled(this.context);
        networkStatus = new ConnectivityChecker(context);
        versionedConfigUrl = ConfigUrls.getVersionedConfigUrl(context);
        rootDir = ConfigUrls.getRootDir(context);
        // Stored once and returned unchanged by getFeedUrl, so later changes to the underlying
        // resources are not seen through that getter.
        configUrl = buildConfigUrl(context);
        imageCache = new MemoryCache();
    }

    protected String buildConfigUrl(final Context context){
        return ConfigUrls.getConfigUrl(context);
    }

	@Override
	public String getFeedUrl() {
		return this.configUrl;
	}

    @Override
    public String getVersionedConfigUrl() {
        return versionedConfigUrl;
    }

    @Override
    public String getRootDir() {
        return rootDir;
    }

    @Override
    public int getMaxConsecutiveOfflineFailures() {
        return this.context.getResources().getInteger(R.integer.maxConsecutiveOfflineFailures);
    }

    @Override
    public long getRequestStartWindow() {
        // The integer resource is multiplied by 1000, so a resource value of 5 returns 5000; the
        // same scaling applies to the offline delay, initial online delay, timeout and max age.
        return this.context.getResources().getInteger(R.integer.requestStartWindow) * 1000;
    }

    @Override
    public long getOfflineDelay() {
        return this.context.getResources().getInteger(R.integer.offlineDelay) * 1000;
    }

    @Override
    public int getInitialOnlineDelay() {
        return this.context.getResources().getInteger(R.integer.initialOnlineDelay) * 1000;
    }

    @Override
    public int getOnlineDelayMultiplier() {
        return this.context.getResources().getInteger(R.integer.onlineDelayMultiplier);
    }

    @Override
    public int getDefaultConnectionTimeout() {
        return this.context.getResources().getInteger(R.integer.defaultTimeoutInSeconds) * 1000;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public long getMaxAge() {
        return this.context.getResources().getInteger(R.integer.defaultCacheMaxAgeInSeconds) * 1000;
    }

    @Override
    public long getDefaultFileCacheLowWaterMark() {
        return this.context.getResources().getInteger(R.integer.defaultFileCacheLowWaterMark);
    }

    @Override
    public long getDefaultFileCacheHighWaterMark() {
        return this.context.getResources().getInteger(R.integer.defaultFileCacheHighWaterMark);
    }
    
    @Override
    public File getOnlineCacheDir() {
        // Online data goes to the app cache directory, which Android may clear when storage runs
        // low; offline data goes to the files directory below, which it does not clear that way.
        return this.context.getCacheDir();
    }

    @Override
    public File getOfflineCacheDir() {
        return this.context.getFilesDir();
    }

    @Override
    public int getScreenDensity() {
        // Returns the screen density in dots per inch as reported by DisplayMetrics, read fresh on
        // each call.
        return this.context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public boolean isOverrideEnabled() {
        return this.overrideEnabled;
    }

    @Override
    public boolean isConnected() {
        return this.networkStatus.isConnected();
    }

    @Override
    public boolean isWifiConnected() {
        return this.networkStatus.isWifiConnected();
    }

    @Override
    public boolean hasHighPixelCount() {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Compares the shorter screen side with the threshold resource, so orientation does not
        // change the answer; with 1080x1920 pixels and a threshold of 1000, 1080 > 1000 gives
        // true, and a side equal to the threshold gives false.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) > getHiResImageScreenSizeThreshold();
    }

    @Override
    public CacheStore createCacheStore() {
        // Builds a new SqliteCacheStore on each call, so each caller gets a separate instance.
        return new SqliteCacheStore(this.context);
    }

    @Override
    public Cache2 getStorage() {
        return this.imageCache;
    }

    @Override
    public int getMaxThumbnailImageSize() {
        return this.context.getResources().getInteger(R.integer.max_thumbnail_image_size);
    }

    @Override
    public int getMaxPodcastImageSize() {
        return this.context.getResources().getInteger(R.integer.max_podcast_image_size);
    }

    private int getHiResImageScreenSizeThreshold() {
        return this.context.getResources().getInteger(R.integer.hiResImageScreenSizeThreshold);
    }

    @Override
    public RecentTracksProvider getRecentTracksProvider() {
        // Resolved anew on every call from the Context rather than held in a field.
        return RecentTracksLookup.resolveRecentTracks(context);
    }
}
