/*
 * Keeps Cachable entries in a bounded LruCache, keyed by URL string. Expired entries that are not
 * marked revalidate are dropped when read, or by a cleanup pass. Expired entries marked revalidate
 * stay in the cache and are returned only to callers that allow stale data. When built with the
 * no-argument constructor, each put reschedules a single Handler callback for the earliest expiry.
 * When that callback runs, it clears expired entries and schedules itself again. The other
 * constructors set no Handler, so their entries expire only when read or when clearExpired is
 * called.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memcache;

import android.os.Handler;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class MemoryCache implements Cache2 {

  private static final String TAG = MemoryCache.class.getCanonicalName();

  /**
   * LruCache's default sizeOf counts each entry as 1, so maxSize limits the number of entries, not
   * bytes.
   */
  private LruCache<String, Cachable<?>> cache;
  private CleanupTask cleanupTask;
  private Handler handler;

  /**
   * Only this constructor creates the Handler and cleanup task, so only caches built this way
   * clean up on a timer. The Handler is bound to the Looper of the constructing thread, and
   * cleanup runs on that thread.
   */
  public MemoryCache() {
    this(256);

    handler = new Handler();
    cleanupTask = new CleanupTask(this);
  }

  /**
   * Called from CleanupTask on the Handler thread; it purges expired entries and then arms the
   * next run.
   */
  private void runCleanup() {
    clearExpired();
    if (cleanupTask != null) {
      scheduleCleanup();
    }
  }

  private void scheduleCleanup() {
    // Removing the pending callback first keeps at most one cleanup scheduled, however many puts
    // happen.
    handler.removeCallbacks(cleanupTask);

    long nextExpiry = nextExpiry();
    if (nextExpiry != Long.MAX_VALUE) {
      // subtract current time, min is 10 millis
      // TODO: cannot assume currentTimeMillis is monotonic - eg. may change after NTP sync
      long delta = Math.max(10, nextExpiry - System.currentTimeMillis());
      handler.postDelayed(cleanupTask, delta);
    }
  }

  /**
   * Returns the earliest expiry among entries not marked revalidate, or Long.MAX_VALUE when there
   * are none. In that case no cleanup is scheduled, because revalidate entries are never purged.
   */
  private long nextExpiry(){
    Map<String, Cachable<?>> snapshot = cache.snapshot();
    Set<String> urls = snapshot.keySet();
    long min = Long.MAX_VALUE;
    for( String url: urls){
      Cachable<?> resource = cache.get(url);
      if( resource ==null || resource.revalidate){
        continue;
      }
      min = min > resource.expiry ? resource.expiry: min;
    }

    return min;
  }

  public MemoryCache(int maxSize) {
    this(null, maxSize);
  }

  public MemoryCache(Map<String, Cachable<?>> backing, int maxSize) {
    cache = new LruCache<String, Cachable<?>>(maxSize);
    if (backing != null) {
      for (Map.Entry<String, Cachable<?>> e : backing.entrySet()) {
        cache.put(e.getKey(), e.getValue());
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Cachable<T> get(final String uri, boolean allowStale) {
    Cachable<T> resource = (Cachable<T>) cache.get(uri);
    if (resource != null) {
      // An expired revalidate entry is kept in the cache even when null is returned, so a later
      // stale-allowed read or a revalidation can still use it.
      if (resource.isExpired()) {
        if(resource.revalidate){
          if (!allowStale) {
            resource = null;
          }
        }else{
          resource = null;
          cache.remove(uri);
        }
      }
    }

    return resource;
  }

  @Override
  public <T> void put(final String uri, final Cachable<T> resource) {
    cache.put(uri, resource);

    if (cleanupTask != null) {
      scheduleCleanup();
    }
  }

  public void clearExpired() {
    // The loop walks a snapshot copy, so removing entries during the loop does not disturb the
    // iteration.
    Map<String, Cachable<?>> map = cache.snapshot();
    Set<String> urls = map.keySet();
    int tally = 0;

    for (final String u : urls) {

      Cachable<?> r = cache.get(u);
      if (r != null) {
        if (r.isExpired() && !r.revalidate) {
          tally++;
          Logger.debug(TAG, "clearing expired removing " + u);
          cache.remove(u);
        }
        if (r.isExpired() && r.revalidate) {
          Logger.debug(TAG, "keeping entry " + r.value.toString());
        }
      }
    }

    Logger.debug(TAG, "clearExpired removed " + tally + "cached items");
  }

  @Override
  public void clear() {
    cache.evictAll();
  }

  @Override
  public void remove(String url) {
    Logger.debug(TAG,"Memcache removing entry for "+url);
    cache.remove(url);
  }


  /**
   * Holds the cache only weakly, so a callback still queued on the Handler does not keep a
   * discarded cache alive; a collected owner makes run do nothing.
   */
  private static class CleanupTask implements Runnable {

    final WeakReference<MemoryCache> owner;

    public CleanupTask(MemoryCache c) {
      owner = new WeakReference<MemoryCache>(c);
    }

    @Override
    public void run() {
      MemoryCache c = owner.get();
      if (c != null) {
        c.runCleanup();
      }
    }

  }


}
