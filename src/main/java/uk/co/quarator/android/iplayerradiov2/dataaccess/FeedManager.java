/*
 * Wires the data-access layer together and hands out model feeds. The constructor reads
 * DataAccessConfig, builds an online and an offline file cache, and creates a ConfigFeed whose
 * loading runs through ConfigRefresher on the task queue. Every ModelFeed is built reflectively
 * with the inner FeedContext, which forwards to this object's fields and config at call time, and
 * one feed is cached per class. Feed loads use a NetworkAccessor, wrapped in a RoutingFetcher when
 * overrides are enabled; installing an override or redirect clears the online cache and memory
 * storage. The service-enabled check reads the current config status and notifies the
 * StatusListener when it is disabled.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigRefresher;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigUpdateListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheInfoFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.RefreshableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache2.ClearableCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache2.FileCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.NetworkAccessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.NetworkAccessor.Revalidator;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteArrayData;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.DensityBitmapTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.overrides.OverrideRegistry;
import uk.co.quarator.android.iplayerradiov2.dataaccess.overrides.RoutingFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Status;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.RecentTracksProvider;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.DensityUtils;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class FeedManager implements ResponseProvider
{

	private static final String logTag = "b";
	/**
	 * Set only when the config enables overrides; loadFeed adds routing only when this is
	 * non-null.
	 */
	private OverrideRegistry overrides;
	@SuppressWarnings("rawtypes")
	private Map<Class<?>, ModelFeed<?>> feedCache = new HashMap<Class<?>, ModelFeed<?>>();
	/**
	 * Called from isServiceEnabled each time the config status reports the service disabled.
	 */
	private StatusListener statusListener;
	private ConfigFeed configFeed;
	private final ConfigRefresher configProvider;
	private DataAccessConfig config;
	/**
	 * Captured once in the constructor; later config changes are not picked up.
	 */
	private long cacheMaxAge;
	/**
	 * Bucketed from the raw screen density once in the constructor.
	 */
	private int nearestSupportedDensity;
	private Cache2 storage;
	/**
	 * Given to feeds as the primary fetcher; resetTransports clears this one, not the offline one.
	 */
	protected ClearableCache onlineTransport;
	/**
	 * Given to feeds as the fallback fetcher.
	 */
	protected ClearableCache offlineTransport;

	/**
	 * Handed to feeds as their cache policy; each isValid call rechecks the current config status.
	 */
	protected Revalidator enabledCheck = new Revalidator()
	{
		@Override
		public boolean isValid()
		{
			return isServiceEnabled();
		}
	};

	/**
	 * Its methods read FeedManager's fields at each call, not at creation, so values assigned
	 * later in the constructor are seen once set.
	 */
	private FeedContext feedContext = new FeedContext()
	{
		
		@Override
		public Config getConfig()
		{
			return configProvider.getConfig();
		}
		@Override
		public boolean isWifiConnected()
		{
			return config.isWifiConnected();
		}

		@Override
		public RemoteFetcher<ByteSource> getPrimaryFetcher()
		{
			return onlineTransport;
		}

		@Override
		public Cache2 getCacheStore()
		{
			return storage;
		}

		@Override
		public RemoteFetcher<ByteSource> getFallbackFetcher()
		{
			return offlineTransport;
		}

		@Override
		public CachableProvider<ByteSource> createProvider(boolean refreshCache)
		{
			// Like the two-argument form with no extra headers.
			return FeedManager.this.loadFeed(refreshCache, null);
		}
		
		@Override
		public CachableProvider<ByteSource> createProvider(boolean refreshCache, HeaderProvider userHeaders)
		{
			return FeedManager.this.loadFeed(refreshCache, userHeaders);
		}

		@Override
		public CachableProvider<ByteSource> getProvider()
		{
			// Always forces a load and adds no headers.
			return FeedManager.this.loadFeed(true, null);
		}

		@Override
		public Revalidator getCachePolicy()
		{
			return enabledCheck;
		}

		@Override
		public int getDefaultConnectionTimeout()
		{
			return config.getDefaultConnectionTimeout();
		}

		@Override
		public long getInitialOnlineDelay()
		{
			return config.getInitialOnlineDelay();
		}

		@Override
		public int getOnlineDelayMultiplier()
		{
			return config.getOnlineDelayMultiplier();
		}

		@Override
		public int getNearestSupportedDensity()
		{
			return nearestSupportedDensity;
		}

		@Override
		public RefreshableProvider createRefreshableProvider(CachableProvider<ByteSource> feedLoader)
		{
			// Each call wraps the given loader in a new density-aware transformer.
			return new DensityBitmapTransformer(feedLoader);
		}

		@Override
		public String getUserAgent()
		{
			return config.getUserAgent();
		}

		@Override
		public long getCacheMaxAge()
		{
			return cacheMaxAge;
		}

		@Override
		public boolean isConnected()
		{
			return config.isConnected();
		}

		@Override
		public int getMaxConsecutiveOfflineFailures()
		{
			return config.getMaxConsecutiveOfflineFailures();
		}

		@Override
		public long getRequestStartWindow()
		{
			return config.getRequestStartWindow();
		}

		@Override
		public long getOfflineDelay()
		{
			return config.getOfflineDelay();
		}

		@Override
		public boolean hasHighPixelCount()
		{
			return config.hasHighPixelCount();
		}

		@Override
		public int getMaxThumbnailImageSize()
		{
			return config.getMaxThumbnailImageSize();
		}

		@Override
		public int getMaxPodcastImageSize()
		{
			return config.getMaxPodcastImageSize();
		}

		@Override
		public String getTrackImageSize()
		{
			// Picks a track image size from the config for the screen density.
			return FeedManager.this.getTrackImageSize(getConfig(), config.getScreenDensity());
		}

		@Override
		public String getRootDir()
		{
			return config.getRootDir();
		}

		@Override
		public String getVersionedConfigUrl()
		{
			return config.getVersionedConfigUrl();
		}
	};

	public void addConfigListener(ConfigUpdateListener configListener)
	{
		configProvider.setListener(configListener);
	}

	/**
	 * Order matters: config values and storage are set before initOverrides builds a loader over
	 * feedContext, both transports exist before ConfigFeed receives feedContext, and ConfigFeed
	 * exists before ConfigRefresher takes it.
	 */
	public FeedManager(DataAccessConfig config, TaskQueue taskQueue)
	{
		this.config = config;
		this.cacheMaxAge = this.config.getMaxAge();
		this.nearestSupportedDensity = DensityUtils.nearestDensityBucket(this.config.getScreenDensity());
		this.storage = config.getStorage();
		initOverrides(config);
		this.onlineTransport = createOnlineTransport();
		this.offlineTransport = createOfflineTransport();
		String feedUrl = this.config.getFeedUrl();
		configFeed = new ConfigFeed(feedUrl, feedContext);
		configProvider = new ConfigRefresher(configFeed, taskQueue);
	}

	private void initOverrides(DataAccessConfig config)
	{
		if (config.isOverrideEnabled())
		{
			// Uses createFeedLoader, not loadFeed, so the registry's own loader is a plain
			// non-forced NetworkAccessor that does not route through the registry.
			overrides = new OverrideRegistry(createFeedLoader(false, null));
		}
	}

	@SuppressWarnings("unchecked")
	public <T> ModelFeed<T> getFeed(Class<? extends ModelFeed<T>> cls)
	{
		// Reuses the instance cached for this class; only a newly created feed is stored.
		ModelFeed<T> feed = (ModelFeed<T>) feedCache.get(cls);
		if (feed == null)
		{
			feed = (ModelFeed<T>) createFeed(cls);
			if (feed != null)
			{
				feedCache.put(cls, feed);
			}
		}
		return feed;
	}

	@SuppressWarnings("rawtypes")
	private Object createFeed(Class<?> cls)
	{
		try
		{
			// Needs a public constructor taking exactly a FeedContext; each reflective failure
			// below becomes an IllegalArgumentException carrying the original as its cause.
			return (ModelFeed) cls.getConstructor(FeedContext.class).newInstance(feedContext);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("Class passed in does not have a constructor that takes a FeedContext", e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IllegalArgumentException("Class passed in does not have a constructor that takes a FeedContext", e);
		}
		catch (InstantiationException e)
		{
			throw new IllegalArgumentException("Class passed in cannot be instantiated", e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalArgumentException("Class passed in does not have an accessible constructor", e);
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException("An exception was thrown while constructing the passed in class", e);
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Class passed in does not implement ModelFeed<?>", e);
		}
	}

	private String getTrackImageSize(Config config, int screenDensity)
	{
		// Matches exact density values only: 320 gives the large size, 480 the extra-large, and
		// 400 or 160 fall through to the medium size.
		if ((screenDensity == 213) || (screenDensity == 240) || (screenDensity == 320))
		{
			return config.getLargeTrackImageSize();
		}
		else if ((screenDensity == 480) || (screenDensity == 640))
		{
			return config.getXLargeTrackImageSize();
		}
		else
		{
			return config.getMediumTrackImageSize();
		}
	}

	private Config getConfig()
	{
		return configProvider.getConfig();
	}

	public FeedContext getFeedContext()
	{
		return feedContext;
	}

	protected boolean isServiceEnabled()
	{
		// Reads the status from the current config on every call.
		Status configStatus = getConfig().getStatus();
		boolean isEnabled = configStatus.isEnabled();
		if (!isEnabled)
		{
			// Fires on every check that finds the service disabled, not only when the status
			// changes.
			statusListener.onStatusReceived(configStatus);
		}
		return isEnabled;
	}

	protected CachableProvider<ByteSource> loadFeed(boolean forceLoad, HeaderProvider userHeaders)
	{
		// forceLoad and the headers pass straight to the NetworkAccessor.
		CachableProvider<ByteSource> baseLoader = createFeedLoader(forceLoad, userHeaders);
		if (overrides != null)
		{
			// The routing wrapper is added only when overrides were enabled at construction.
			return new RoutingFetcher(baseLoader, overrides);
		}
		else
		{
			return baseLoader;
		}
	}

	private CachableProvider<ByteSource> createFeedLoader(boolean forceLoad, HeaderProvider userHeaders)
	{
		return new NetworkAccessor(feedContext, forceLoad, userHeaders);
	}

	protected ClearableCache createOnlineTransport()
	{
		// The two caches share the store factory and water marks and differ only in directory and
		// the final flag, false here.
		return new FileCache(
				config.createCacheStore(),
				config.getOnlineCacheDir(),
				config.getDefaultFileCacheLowWaterMark(),
				config.getDefaultFileCacheHighWaterMark(),
				false);
	}

	protected ClearableCache createOfflineTransport()
	{
		// Same as the online cache apart from the offline directory and the final flag set to
		// true.
		return new FileCache(
				config.createCacheStore(),
				config.getOfflineCacheDir(),
				config.getDefaultFileCacheLowWaterMark(),
				config.getDefaultFileCacheHighWaterMark(),
				true);
	}
	
	@Override
	public RetryPolicy createDefaultTryToken()
	{
		return CacheInfoFactory.create(feedContext);
	}

	public void reset()
	{
		// Clears the online cache and memory storage; the offline cache is kept.
		resetTransports();
	}

	public boolean overrideResponseFile(String url, String filePath, int seconds)
	{
		// Returns true whenever overrides are enabled, even if reading the file fails, since that
		// exception is only printed; returns false otherwise with nothing changed.
		if (config.isOverrideEnabled())
		{
			try
			{
				applyOverride(url, filePath, seconds);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	private void applyOverride(String url, String filePath, int seconds) throws IOException
	{
		// The whole file is read into memory before the override is registered.
		Cachable<ByteSource> responseToServe = loadOverrideFile(filePath);
		Logger.debug(logTag, "overriding response (" + seconds + ") for " + url);
		// The seconds value goes to the registry alongside the response.
		overrides.addOverrideFromUrlString(url, responseToServe, seconds);
		// Clears cached responses so earlier fetches of the URL are not served in place of the
		// override.
		resetTransports();
	}

	private void resetTransports()
	{
		onlineTransport.clear();
		storage.clear();	
	}

	private Cachable<ByteSource> loadOverrideFile(String responseFilePath) throws IOException
	{
		InputStream fis = new FileInputStream(responseFilePath);
		byte[] bytes = IOUtils.toByteArray(fis);
		ByteSource input = new ByteArrayData(bytes);
		return new CachableBuilder<ByteSource>(input, 60000L).build();
	}

	public void clearOverrides()
	{
		overrides.clear();
	}

	public String getBaseUrl()
	{
		return config.getFeedUrl();
	}

	public boolean overrideResponse(String filepath, int seconds)
	{
		// Overrides the configured feed URL with the file's contents.
		return overrideResponseFile(getBaseUrl(), filepath, seconds);
	}
	
	public void overrideUrl(String filepath)
	{
		// Redirects the configured feed URL; the argument must parse as a full URL.
		overrideRedirect(getBaseUrl(), filepath);
	}

	public void overrideRedirect(String fromName, String toName)
	{
		try
		{
			URL from = new URL(fromName);
			URL to = new URL(toName);
			// Caches are cleared only after both URLs parse and the redirect is added; a malformed
			// URL is printed and nothing changes.
			overrides.redirect(from, to);
			resetTransports();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	public void setStatusListener(StatusListener statusListener)
	{
		this.statusListener = statusListener;
	}

	public RecentTracksProvider getRecentTracksProvider()
	{
		return this.config.getRecentTracksProvider();
	}

	public boolean hasConfig()
	{
		// Asks without loading: a first getConfig would fetch the config on the caller's thread,
		// which is the main thread when the Application starts.
		return configProvider.hasConfig();
	}

	public ConfigFeed getConfigFeed() 
	{
		return configFeed;
	}

    /**
     * Receives the config Status whenever isServiceEnabled finds the service disabled.
     */
    public interface StatusListener
    {
        void onStatusReceived(Status status);
    }
}
