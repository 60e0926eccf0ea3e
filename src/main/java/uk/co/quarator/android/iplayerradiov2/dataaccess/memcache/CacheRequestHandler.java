/*
 * Adapts a Cache2 to the RemoteFetcher interface, and keys every entry by the external form of the
 * request URL. Reads throw CacheMissException when the cache returns nothing. Adds and
 * revalidations both store the given resource and hand it back, ignoring the clearance priority.
 * validForHint accepts every flag value, and invalidateRequest logs a warning and then drops the
 * entry.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memcache;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher.CacheMissException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class CacheRequestHandler<T> implements RemoteFetcher<T> {

  private static final String TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.g.c";
  Cache2 cache;

  public CacheRequestHandler(Cache2 cache) {
    this.cache = cache;
  }

  @Override
  public boolean validForHint(int flags) {
    return true;
  }

  @Override
  public Cachable<T> getCachableFromCache(FeedRequest feedRequest) throws CacheMissException {
    String uri = feedRequest.getUrl().toExternalForm();
    // isCacheable is passed as the allowStale flag, so expired entries marked revalidate are returned
    // only for cacheable requests.
    Cachable<T> resource = cache.get(uri, feedRequest.isCacheable());
    if (resource == null) {
      // A null result covers both an absent key and an entry that MemoryCache-style caches reject
      // as expired.
      throw new CacheMissException();
    }
    return resource;
  }

  @Override
  public Cachable<T> addCachable(URL url, int cacheClearancePriority, Cachable<T> resource) {
    cache.put(url.toExternalForm(), resource);
    return resource;
  }

  @Override
  public Cachable<T> revalidateCachable(URL url, int cacheClearancePriority, Cachable<T> resource) {
    // The new resource overwrites the old entry, so its expiry, validators and revalidate flag
    // come from whatever the caller passes in.
    cache.put(url.toExternalForm(), resource);
    return resource;
  }

  @Override
  public void invalidateRequest(FeedRequest feedRequest) {
    Logger.warn(TAG, "Response invalid, removing, for URL " + feedRequest.getUrl().toExternalForm());
    cache.remove(feedRequest.getUrl().toExternalForm());
  }


}
