/*
 * Gathers the settings the model provider needs from the Android context: URLs built from the app
 * version name, a user agent string, a flag for debug response overrides, and numeric values read
 * from resources. The URLs, user agent and flag are computed once in the constructor, while the
 * numeric getters read resources on every call, several of them converting seconds to
 * milliseconds.
 */
package uk.co.quarator.android.iplayerradio.dataaccess;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradio.util.AllowDebugIntents;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;

/**
 * Methods to inject configuration to the ModelProvider
 * 
 */
public class ModelProviderContext {
	
	private final static String TAG = ModelProviderContext.class.getCanonicalName(); 
	
	private String mEndPointsUrl = null;

	private String mConfigUrl = null;

	private String mStatusUrl = null;
	
	Context mContext;
	
	private final CacheDataSource mCachedDataSource;

	private final String mUserAgent;

	private final boolean mAllowOverridenNetworkResponses;

	/**
	 * mContext is assigned first because configUserAgent and buildUrls read it; a missing package
	 * version name makes construction throw IllegalStateException.
	 */
	public ModelProviderContext(Context context, CacheDataSource cachedDataSource) {
		mContext = context;
		mCachedDataSource = cachedDataSource;
		mUserAgent = configUserAgent();
		mAllowOverridenNetworkResponses = AllowDebugIntents.isEnabled(mContext);
		buildUrls();
	}
	
	private boolean getBool(Context context, int resId){
		boolean result = false;
		if (context != null){
			result = context.getResources().getBoolean(resId);
		}
		
		return result;
	}

	/**
	 * Builds the endpoints, config and status URLs from the version name
	 * with its last dotted part removed.
	 */
	protected void buildUrls() {
		String versionName = null;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Version Name must be available");
		}
		
		// E.g. "2.3.1" becomes "2.3"; a name without a dot is used whole. Each URL resource is a
		// format string that takes this shortened name.
		int extraIndex = versionName.lastIndexOf(".");
        if (extraIndex != -1) {
            versionName = versionName.substring(0, extraIndex);
        }
		
		mEndPointsUrl = mContext.getString(R.string.endPointsUrl, versionName);
		mConfigUrl = mContext.getString(R.string.configUrl, versionName);
		mStatusUrl = mContext.getString(R.string.statusUrl, versionName);
	}
	
	public String getEndPointsUrl() {
		return mEndPointsUrl;
	}
	
	public String getConfigUrl() {
		return mConfigUrl;
	}

	public String getStatusUrl() {
		return mStatusUrl;
	}

	public int getMaxConsecutiveOfflineFailures() {
		return mContext.getResources().getInteger(R.integer.maxConsecutiveOfflineFailures);
	}

	public long getRequestStartWindow() {
		return mContext.getResources().getInteger(R.integer.requestStartWindow) * 1000; // s --> ms
	}

	public long getOfflineDelay() {
		return mContext.getResources().getInteger(R.integer.offlineDelay) * 1000; // s --> ms
	}

	/**
	 * Returned as the raw resource value, with no unit conversion, unlike the two getters above.
	 */
	public int getInitialOnlineDelay() {
		return mContext.getResources().getInteger(R.integer.initialOnlineDelay);
	}

	public int getOnlineDelayMultiplier() {
		return mContext.getResources().getInteger(R.integer.onlineDelayMultiplier);
	}
	
	public int getDefaultConnectionTimeout() {
		// Read in seconds and returned in milliseconds; e.g. 30 becomes 30000.
		int defaultConnectionTimeoutSeconds = mContext.getResources().getInteger(R.integer.defaultTimeoutInSeconds);
		return defaultConnectionTimeoutSeconds * 1000;
	}

	public String getUserAgent() {
		return mUserAgent;
	}
	
	/**
	 * Called from the constructor before the URLs are built; a failure to read the version name is
	 * logged rather than thrown, unlike in buildUrls.
	 */
	protected String configUserAgent() {
		String deviceName = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
        String versionName = null;
        
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch (Exception e) {
        	Log.e(TAG, "Exception getting versionName", e);
        }
		
        // Each of the three values falls back to the unknown string when null or empty; the format
        // receives version name, device model and Android release in that order.
        String unknown = mContext.getString(R.string.user_agent_variable_unknown);
        if (deviceName == null || deviceName.isEmpty()) {
        	deviceName = unknown;
        }
        if (androidVersion == null || androidVersion.isEmpty()) {
        	androidVersion = unknown;
        }
        if (versionName == null || versionName.isEmpty()) {
        	versionName = unknown;
        }
        String userAgent = mContext.getString(R.string.userAgent, versionName, deviceName, androidVersion);
        Log.d(TAG, "configUserAgent: " + userAgent);
		return userAgent;
	}

	public long getDefaultCacheTimeout() {
		// Seconds to milliseconds; e.g. 300 becomes 300000, the unit ModelProvider keeps its
		// default cache timeout in.
		return mContext.getResources().getInteger(R.integer.defaultCacheMaxAgeInSeconds) * 1000;
	}

	public long getDefaultFileCacheLowWaterMark() {
		return mContext.getResources().getInteger(R.integer.defaultFileCacheLowWaterMark);
	}

	public long getDefaultFileCacheHighWaterMark() {
		return mContext.getResources().getInteger(R.integer.defaultFileCacheHighWaterMark);
	}

	public File getFileCacheBaseDir() {
		// The application's cache directory, used as the base for the file cache.
		return mContext.getCacheDir();
	}
	
	public int getDisplayDensity() {
		// Used by ModelProvider to pick the nearest supported density.
		return mContext.getResources().getDisplayMetrics().densityDpi;
	}
	
	public Context getAndroidContext() {
		return mContext;
	}
	
	public MediaSet getMediaSetForConnection() {
		return MediaSet.getAppropriateMediaSetForConnection(mContext);
	}

	/**
	 * @return the screen size threshold for high resolution images
	 */
	public int getHiResImageScreenSizeThreshold() {
		return mContext.getResources().getInteger(R.integer.hiResImageScreenSizeThreshold);
	}

	public boolean allowOverridenNetworkResponses() {
		// Fixed at construction from AllowDebugIntents; ModelProvider creates its override set
		// only when this is true.
		return mAllowOverridenNetworkResponses;
	}

	public CacheDataSource getCacheDataSource() {
		return mCachedDataSource;
	}
	
}
