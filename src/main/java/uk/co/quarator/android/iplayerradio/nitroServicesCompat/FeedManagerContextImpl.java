/*
 * Supplies the feed layer with its settings and device facts, reading most tuning values from
 * Android resources on every call and scaling several of them by 1000. The constructor fixes the
 * user agent and config URL once, and creates a fresh network helper and memory cache; the cache
 * data source is kept as passed in. Connectivity questions go to the network helper, media-set
 * choice goes to a static helper, and the file cache lives in the context's cache directory.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManagerContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache.MemoryCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache.MemoryCacheImpl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.MediaSet;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.Network;
import uk.co.quarator.android.iplayerradiov2.util.Log;

public class FeedManagerContextImpl implements FeedManagerContext {

	private static final String TAG = FeedManagerContextImpl.class.getCanonicalName();

	/**
	 * Read by the constructor's helpers, so it must be assigned before configUserAgent and
	 * buildUrls run.
	 */
	Context mContext;
	private CacheDataSource mCacheDataSource;
	private String mConfigUrl = null;
	private final String mUserAgent;
	private final Network mNetwork;
	private final MemoryCacheImpl mMemoryCache;

	public FeedManagerContextImpl(Context context, CacheDataSource cacheDataSource) {
		mContext = context;
		mCacheDataSource = cacheDataSource;
		// Must follow the mContext assignment, because configUserAgent reads the package manager
		// and string resources through it. Both protected helpers run from the constructor, so an
		// override in a subclass would run before that subclass's own field initialisers.
		mUserAgent = configUserAgent();
		mNetwork = new Network(context);
		mMemoryCache = new MemoryCacheImpl();
		buildUrls();
	}

	/**
	 * Drops the last dot-separated part of the version name before filling the config URL
	 * template, so "4.2.1" gives "4.2"; a name with no dot, such as "4", is used whole. Unlike
	 * configUserAgent, a missing package info is fatal here.
	 */
	protected void buildUrls() {
		String version;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Version Name must be available");  
		}

		final int lastDot = version.lastIndexOf(".");
		if (lastDot != -1) {
			version = version.substring(0, lastDot);
		}

		mConfigUrl = mContext.getString(R.string.v2ConfigUrl, version);
	}

	@Override
	public String getConfigUrl() {
		return mConfigUrl;
	}

	@Override
	public int getMaxConsecutiveOfflineFailures() {
		return mContext.getResources().getInteger(R.integer.maxConsecutiveOfflineFailures);
	}

	@Override
	public long getRequestStartWindow() {
		// Each of these resources is read afresh on every call and multiplied by 1000, so a stored
		// 30 returns 30000.
		return mContext.getResources().getInteger(R.integer.requestStartWindow) * 1000;
	}

	@Override
	public long getOfflineDelay() {
		return mContext.getResources().getInteger(R.integer.offlineDelay) * 1000;
	}

	@Override
	public int getInitialOnlineDelay() {
		return mContext.getResources().getInteger(R.integer.initialOnlineDelay) * 1000;
	}

	@Override
	public int getOnlineDelayMultiplier() {
		return mContext.getResources().getInteger(R.integer.onlineDelayMultiplier);
	}

	@Override
	public int getDefaultConnectionTimeout() {
		return mContext.getResources().getInteger(R.integer.defaultTimeoutInSeconds) * 1000;
	}

	@Override
	public String getUserAgent() {
		return mUserAgent;
	}

	/**
	 * Builds the agent string from app version, device model and OS release, passed to the
	 * template in that order. Any part that is null or empty becomes the shared unknown text. A
	 * failure to read the version is logged rather than thrown, so construction can still succeed.
	 */
	protected String configUserAgent() {
		final String deviceId = android.os.Build.MODEL;
		final String firmwareVersion = android.os.Build.VERSION.RELEASE;
		String appVersion = null;
		try {
			appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, "Exception getting versionName", e);
		}
		final String unknown = mContext.getString(R.string.user_agent_variable_unknown);

		final String deviceIdSafe = deviceId == null || deviceId.isEmpty() ? unknown : deviceId;
		final String firmwareVersionSafe = firmwareVersion == null || firmwareVersion.isEmpty() ? unknown : firmwareVersion;
		final String appVersionSafe = appVersion == null || appVersion.isEmpty() ? unknown : appVersion;

		final String userAgent = mContext.getString(R.string.userAgent, appVersionSafe, deviceIdSafe, firmwareVersionSafe);
		Log.d(TAG, "configUserAgent: " + userAgent);

		return userAgent;
	}

	@Override
	public long getDefaultCacheTimeout() {
		return mContext.getResources().getInteger(R.integer.defaultCacheMaxAgeInSeconds) * 1000;
	}

	@Override
	public long getDefaultFileCacheLowWaterMark() {
		// Both water marks are returned as stored, with no scaling, unlike the timeout values.
		return mContext.getResources().getInteger(R.integer.defaultFileCacheLowWaterMark);
	}

	@Override
	public long getDefaultFileCacheHighWaterMark() {
		return mContext.getResources().getInteger(R.integer.defaultFileCacheHighWaterMark);
	}

	@Override
	public File getFileCacheBaseDir() {
		return mContext.getCacheDir();
	}

	@Override
	public int getDisplayDensity() {
		return mContext.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public MediaSet getMediaSetForConnection() {
		return MediaSet.getAppropriateMediaSetForConnection(mContext);
	}

	@Override
	public boolean allowOverriddenNetworkResponses() {
		return mContext.getResources().getBoolean(R.bool.allow_debug_intents);
	}

	@Override
	public boolean isNetworkAvailable() {
		return mNetwork.isNetworkAvailable();
	}

	@Override
	public boolean isOnWifi() {
		return mNetwork.isOnWifi();
	}

    @Override
    public boolean hasHighPixelCount() {
        // Uses the shorter screen edge, so the answer does not change with orientation. The edge
        // must be strictly above the threshold: 1080 by 1920 pixels against a threshold of 1080
        // gives false.
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final int smallestWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return smallestWidth > getHiResImageScreenSizeThreshold();
    }

	@Override
	public CacheDataSource getCacheDataSource() {
		return mCacheDataSource;
	}
	
	@Override
	public MemoryCache getMemoryCache() {
		return mMemoryCache;
	}

    @Override
    public boolean shouldUseLargeDialImages() {
        return mContext.getResources().getBoolean(R.bool.dial_screen_use_xhdpi_dial_logos);
    }

    private int getHiResImageScreenSizeThreshold() {
        return mContext.getResources().getInteger(R.integer.hiResImageScreenSizeThreshold);
    }
}
