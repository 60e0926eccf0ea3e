/*
 * Central access point for model data. It owns the memory and file caches and the status,
 * endpoints and config feeds, and hands feeds a shared context through which they reach the
 * caches, network accessors and settings. Other feeds are created on demand by reflection and kept
 * one per class. Network accessors receive a status checker that throws AppKilledException when
 * the status feed reports the app as off. Config updates flow back to change the default cache
 * timeout, the file cache water marks and stats. When debug overrides are allowed, the response
 * for a chosen URL can be replaced by file contents or by another URL, and both caches are then
 * cleared.
 */
package uk.co.quarator.android.iplayerradio.dataaccess;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.Cache;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.FileCache;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.IFileCache;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCache;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CachableProviderContext;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.ConfigFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.EndPointsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StatusFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.UpdateListener;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.BitmapTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteArrayByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.NetworkResponseProxy;
import uk.co.quarator.android.iplayerradio.dataaccess.util.OverriddenResponses;
import uk.co.quarator.android.iplayerradio.exception.AppKilledException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.config.images.DensityGroup;
import uk.co.quarator.android.iplayerradio.model.status.Status;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Cookies;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;

public class ModelProvider {
	
	
	private static final String TAG = ModelProvider.class.getName();
	
	private ModelProviderContext mMPContext;

    /**
     * Non-null only when the context allows overridden responses;
     * createNetworkAccessorWithOverrides adds the proxy exactly when it is set, and the override
     * methods use it.
     */
    private OverriddenResponses mOverridenNetworkResponses;

    /**
     * Given to network accessors through the provider context; it defers to checkStatusOK, so a
     * status reporting the app as off becomes an AppKilledException.
     */
    protected NetworkAccessor.StatusChecker mStatusChecker = new NetworkAccessor.StatusChecker() {

        public void checkStatus() throws ModelProviderException {
            checkStatusOK();
        }
    };

    /**
     * Passed to the config feed so that each config update reaches onConfigUpdated, which
     * refreshes the cache timeout, the file cache water marks and stats.
     */
    private UpdateListener.Listener<Config> mConfigUpdateListener = new UpdateListener.Listener<Config>() {
        @Override
        public void onUpdate(Config config) {
            onConfigUpdated(config);
        }
    };

    /**
     * One feed instance per requested class, filled lazily by getModelFeed.
     */
    private HashMap<Class<?>, ModelFeed<?>> mFeedInstances = new HashMap<Class<?>, ModelFeed<?>>();

    /**
     * In milliseconds; starts from the context's resource value and is replaced by the config's
     * max age when a config update supplies one.
     */
    private long mDefaultCacheTimeout;

    /**
     * The supported density nearest to the display density, as chosen by DensityGroup, handed out
     * through the provider context.
     */
    private int mClosestSupportedDensity;

    private MemoryCache mGenericMemCache;

    protected IFileCache mFileCache;

    private StatusFeed mStatusFeed;

    private EndPointsFeed mEndPointsFeed;

    private ConfigFeed mConfigFeed;

    /**
     * Shared by the feeds and network accessors; its getters read the provider's fields on every
     * call, so a timeout changed by a config update is seen without rebuilding anything.
     */
    private CachableProviderContext mCachableProviderContext = new CachableProviderContext() {

        public Cache<ByteProvider> getFileCache() {
            return mFileCache;
        }

        public MemoryCache getMemoryCache() {
            return mGenericMemCache;
        }

        public CachableProvider<ByteProvider> createNetworkAccessor(boolean checkStatusBeforeRequest) {
            return createNetworkAccessorWithOverrides(checkStatusBeforeRequest);
        }

        // The no-argument form always asks for the status check before requests.
        public CachableProvider<ByteProvider> createNetworkAccessor() {
            return createNetworkAccessorWithOverrides(true);
        }

        public NetworkAccessor.StatusChecker getStatusChecker() {
            return mStatusChecker;
        }

        public int getDefaultConnectionTimeout() {
            return mMPContext.getDefaultConnectionTimeout();
        }

        @Override
        public long getInitialOnlineDelay() {
            return mMPContext.getInitialOnlineDelay();
        }

        @Override
        public int getOnlineDelayMultiplier() {
            return mMPContext.getOnlineDelayMultiplier();
        }

        public int getNearestSupportedDensity() {
            return mClosestSupportedDensity;
        }

        public BitmapTransformer createBitmapTransformer(CachableProvider<ByteProvider> rawDataProvider) {
            return new BitmapTransformer(rawDataProvider);
        }

        public BitmapTransformer createBitmapTransformer(CachableProvider<ByteProvider> rawDataProvider, int densityDpi) {
            return new BitmapTransformer(rawDataProvider, densityDpi);
        }

        public String getUserAgent() {
            return mMPContext.getUserAgent();
        }

        public long getDefaultCacheTimeout() {
            return mDefaultCacheTimeout;
        }

        public Context getAndroidContext() {
            return mMPContext.getAndroidContext();
        }

        @Override
        public int getMaxConsecutiveOfflineFailures() {
            return mMPContext.getMaxConsecutiveOfflineFailures();
        }

        @Override
        public long getRequestStartWindow() {
            return mMPContext.getRequestStartWindow();
        }

        @Override
        public long getOfflineDelay() {
            return mMPContext.getOfflineDelay();
        }

    };

    /**
     * Lets reflectively created feeds reach the endpoints, config and ion recipe through this
     * provider, and reach the same provider context the core feeds use.
     */
    private FeedContext mFeedContext = new FeedContext() {

        public EndPoints getEndPoints(int requestedDataFreshness) throws ModelProviderException {
            return ModelProvider.this.getEndPoints(requestedDataFreshness);
        }

        public Config getConfig(int requestedDataFreshness) throws ModelProviderException {
            return ModelProvider.this.getConfig(requestedDataFreshness);
        }

        public String getIonRecipe(int requestedDataFreshness) throws ModelProviderException {
            return ModelProvider.this.getIonRecipe(requestedDataFreshness);
        }
        public MediaSet getMediaSetForConnection() {
            return ModelProvider.this.getMediaSetForConnection();
        }
        public CachableProviderContext getCachableProviderContext() {
            return mCachableProviderContext;
        }

            public boolean isOnWifi() {

                // A new Network helper is built on each call rather than kept.
                Network network = new Network(mCachableProviderContext.getAndroidContext());
                return network.isOnWifi();

            }


            @Override
	        public Map<String, String> getCookies(String url) {
	        	return Cookies.getCookies(url);

            }
    };

    /**
     * Order matters: the timeout and density are read first, then the memory cache, response
     * overrider and file cache are set up, and the three core feeds are built last with the shared
     * context whose getters return these fields.
     */
    public ModelProvider(ModelProviderContext context) {
    	mMPContext = context;
        mDefaultCacheTimeout = mMPContext.getDefaultCacheTimeout();
        int displayDensityDpi = mMPContext.getDisplayDensity();
        mClosestSupportedDensity = DensityGroup.getSupportedDensity(displayDensityDpi);

        mGenericMemCache = new MemoryCache();
        // Needs mCachableProviderContext, which the field initializers have already set before the
        // constructor body runs.
        createResponseOverrider(context);
        mFileCache = createFileCache();
        mStatusFeed = new StatusFeed(mMPContext.getStatusUrl(), mCachableProviderContext);
        mEndPointsFeed = new EndPointsFeed(mMPContext.getEndPointsUrl(), mCachableProviderContext);
        mConfigFeed = new ConfigFeed(mMPContext.getConfigUrl(), mCachableProviderContext, mConfigUpdateListener);
    }

    private void createResponseOverrider(ModelProviderContext context) {
        if (context.allowOverridenNetworkResponses()) {
            mOverridenNetworkResponses = new OverriddenResponses(createNetworkAccessor(false));
        }
    }

    /**
     * Returns the cached feed for the class or builds one; e.g. a first call for some feed class
     * constructs it with mFeedContext and stores it, and a second call returns that same instance.
     * Construction failures arrive as IllegalArgumentException from createModelFeed.
     */
    public Object getModelFeed(Class<?> feedType) {
        ModelFeed<?> result = mFeedInstances.get(feedType);
        if (result == null) {
            result = (ModelFeed<?>) createModelFeed(feedType);
            if (result != null) {
                mFeedInstances.put(feedType, result);
            }
        }
        return result;
    }


    private Object createModelFeed(Class<?> feedType) {

        try {
            // getConstructor only finds a public constructor whose single parameter is exactly
            // FeedContext.
            Constructor<?> constr = feedType.getConstructor(new Class[] {
                FeedContext.class });
            return (ModelFeed<?>) constr.newInstance(mFeedContext);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class passed in does not have a constructor that takes a FeedContext",
                    e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Class passed in does not have a constructor that takes a FeedContext",
                    e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Class passed in cannot be instantiated", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Class passed in does not have an accessible constructor", e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("An exception was thrown while constructing the passed in class", e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Class passed in does not extend ModelFeed<?>", e);
        }
    }

    private MediaSet getMediaSetForConnection() {
        return mMPContext.getMediaSetForConnection();
    }

    private String getIonRecipe(int requestedFreshness) throws ModelProviderException {
        Config config = getConfig(requestedFreshness);
        // A missing config yields a null recipe rather than an exception.
        return (config != null) ? config.getIon().getRecipe() : null;
    }


    private Config getConfig(int requestedDataFreshness) throws ModelProviderException {
        return mConfigFeed.getModel(requestedDataFreshness);
    }


    public EndPoints getEndPoints(int requestedDataFreshness) throws ModelProviderException {
    	EndPoints result = mEndPointsFeed.getModel(requestedDataFreshness);
    	// Only logs; a null result is still returned to the caller.
    	if (result == null  && requestedDataFreshness == 0) {
    		Log.e(TAG, "Endpoints NULL!");
    		
    	}
        return result;
    }

    public FeedContext getFeedContext() {
        return mFeedContext;
    }

    protected void onConfigUpdated(Config config) {
        updateFileCacheConfig(config);
        StatsManager stats = StatsManager.getInstance(mMPContext.getAndroidContext());
        stats.updateStats(config.getStats());
    }

    protected void checkStatusOK() throws ModelProviderException {
        Status status = mStatusFeed.getStatus(0);
        // A null status counts as OK; only a status that exists and reports off throws.
        if (status != null && !status.isOn()) {
            throw new AppKilledException(status);
        }
    }

    /**
     * A value of -1 means unset and keeps the current setting. The max age in seconds is converted
     * to milliseconds, the unit of the timeout that the context supplies.
     */
    private void updateFileCacheConfig(Config config) {
        // E.g. a max age of 300 becomes 300000 ms; the 1000L keeps the product in long arithmetic.
        int seconds = config.getDefaultCacheMaxAge();
        if (seconds != -1) {
            mDefaultCacheTimeout = seconds * 1000L;
        }
        // The water marks follow the same rule, -1 leaving the file cache's current value, and are
        // skipped when there is no file cache.
        if (mFileCache != null) {
            int lowWaterMark = config.getFileCacheConfig().getLowWaterMark();
            if (lowWaterMark != -1) {
                mFileCache.setLowWaterMark(lowWaterMark);
            }
            int highWaterMark = config.getFileCacheConfig().getHighWaterMark();
            if (highWaterMark != -1) {
                mFileCache.setHighWaterMark(highWaterMark);
            }
        }
    }

    /**
     * Only the file cache is closed; the memory cache and feeds are left as they are.
     */
    public void onDestroy() {
        mFileCache.close();
    }

    /**
     * Returns the plain accessor, or wraps it in a NetworkResponseProxy holding the override set
     * when overrides are enabled.
     */
    protected CachableProvider<ByteProvider> createNetworkAccessorWithOverrides(boolean checkStatusBeforeRequest) {
        CachableProvider<ByteProvider> networkAccessor = createNetworkAccessor(checkStatusBeforeRequest);
        if (mOverridenNetworkResponses != null) {
            return new NetworkResponseProxy(networkAccessor, mOverridenNetworkResponses);
        }
        else {
            return networkAccessor;
        }
    }

    private NetworkAccessor createNetworkAccessor(boolean checkStatusBeforeRequest) {
        // Builds the accessor without the override proxy; the overrider itself is built with this
        // form and no status check.
        return new NetworkAccessor(mCachableProviderContext, checkStatusBeforeRequest);
    }

    /**
     * Called from the constructor, so an overriding subclass runs it before its own fields are
     * initialized.
     */
    protected IFileCache createFileCache() {
        return new FileCache(mMPContext);
    }

    public TryToken createDefaultTryToken() {
        return mCachableProviderContext.createDefaultTryToken();
    }
    
    /**
     * Empties both the file cache and the memory cache.
     */
    public void clearCacheForTest() {
        clearAllCaches();
    }

    /**
     * The result only reports whether overrides are enabled: a failure to read the file is printed
     * and true is still returned.
     */
    public boolean overrideResponseWithFile(String urlString, String fileName, int responseCode) {
        boolean result = false;
        if (mMPContext.allowOverridenNetworkResponses()) {
            try {
                doOverrideResponseWithFile(urlString, fileName, responseCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * The caches are cleared after the override is registered, so nothing cached earlier for the
     * URL stays in them.
     */
    private void doOverrideResponseWithFile(String urlString, String fileName, int responseCode) throws IOException {
        Cachable<ByteProvider> cachable = getCachableWithFileContents(fileName);
        Log.d(TAG, "overriding response (" + responseCode + ") for " + urlString);
        mOverridenNetworkResponses.overrideResponseForRequest(urlString, cachable, responseCode);
        clearAllCaches();
    }

    private void clearAllCaches() {
        mFileCache.clearForTest();
        mGenericMemCache.clearAll();
    }

    /**
     * Reads the whole file into memory and wraps it in a Cachable given 60 * 1000, one minute in
     * milliseconds, as its second argument.
     */
    private Cachable<ByteProvider> getCachableWithFileContents(String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(fileName);
        byte[] responseData = IOUtils.toByteArray(fis);
        ByteArrayByteProvider byteProvider = new ByteArrayByteProvider(responseData);
        return new Cachable<ByteProvider>(byteProvider, 60 * 1000);
    }

    public String getEndPointsUrlString() {
        return mMPContext.getEndPointsUrl();
    }

    public void clearOverriddenResponses() {
        mOverridenNetworkResponses.clear();
    }
    
    /**
     * Targets whatever URL the context built for endpoints.
     */
    public boolean overrideEndpointsResponseWithFile(String responseFile, int responseCode) {
        return overrideResponseWithFile(getEndPointsUrlString(), responseFile, responseCode);
    }
    
    public void overrideEndpointsResponseWithUrl(String url) {
        overrideResponseWithUrl(getEndPointsUrlString(), url);
    }
    
    /**
     * A malformed URL in either argument is printed and leaves both the overrides and the caches
     * unchanged.
     */
    public void overrideResponseWithUrl(String urlString, String overridingUrlString) {
        try {
            URL url = new URL(urlString);
            URL overridingUrl = new URL(overridingUrlString);
            mOverridenNetworkResponses.overrideUrlForRequest(url, overridingUrl);
            clearAllCaches();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

}
