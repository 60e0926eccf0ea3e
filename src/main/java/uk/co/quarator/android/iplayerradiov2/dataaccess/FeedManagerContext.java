package uk.co.quarator.android.iplayerradiov2.dataaccess;

import java.io.File;

import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache.MemoryCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.MediaSet;

/**
 * Provide implementations for non-homogenous techniques. These are non-generic concepts that require
 * data access but whose solution varies from application to application and sometimes platform to
 * platform.
 * 
 * @see FeedContext
 */
public interface FeedManagerContext {

  public File getFileCacheBaseDir();
  
  public long getDefaultFileCacheLowWaterMark();

  public long getDefaultFileCacheHighWaterMark();

  public String getUserAgent();

  public MediaSet getMediaSetForConnection();

  public String getConfigUrl();
  
  public long getDefaultCacheTimeout();

  public MemoryCache getMemoryCache();

  /**
   * Raw display density; FeedManager maps it to the nearest supported density once, at
   * construction.
   */
  public int getDisplayDensity();

  public boolean isOnWifi();

  /**
   * Is the network available. The provider may not want to make network requests if it isn't.
   * 
   * @return is the network available
   */
  public boolean isNetworkAvailable();

  public int getMaxConsecutiveOfflineFailures();

  public long getRequestStartWindow();

  public long getOfflineDelay();

  /**
   * @return how long to wait for a connection before attempting to retry with a longer timeout
   */
  public int getDefaultConnectionTimeout();

  /**
   * Widened to long when forwarded through FeedContext.
   */
  public int getInitialOnlineDelay();

  public int getOnlineDelayMultiplier();

  /**
   * @return returns the cache datasource specified
   */
  public CacheDataSource getCacheDataSource();

  /**
   * Read at construction to decide whether response overrides exist, and again on each
   * overrideResponseWithFile call.
   */
  public boolean allowOverriddenNetworkResponses();

  boolean hasHighPixelCount();

  boolean shouldUseLargeDialImages();
}
