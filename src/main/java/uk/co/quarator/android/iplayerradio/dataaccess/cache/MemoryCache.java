/*
 * Holds Cachable values in an Android LruCache keyed by string, 40 entries unless a size is given,
 * and drops entries found expired whenever they are read. Only the no-argument constructor creates
 * the Handler and ExpiredRunner; with them, each putCachable or timed put reschedules a single
 * Handler callback for the earliest expiry time, and that callback clears expired entries and
 * schedules itself again. Caches built by the other constructors clear expired entries only on
 * reads or an explicit clearExpired call.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import android.os.Handler;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.TestFlag;

/**
 * Caches some number of {@link Cachable} objects. Relies on the {@link Cachable} to do the expiring
 * automatically. This is a wrapper around the {@link LruCache}.
 */
public class MemoryCache {

    private static final int DEFAULT_CACHE_ENTRY_COUNT = 40;

    private static final String TAG = MemoryCache.class.getCanonicalName();

    private LruCache<String, Cachable<?>> mLruCache;

    private Handler mHandler;

    private ExpiredRunner mExpiredRunner;

    public MemoryCache() {
        this(DEFAULT_CACHE_ENTRY_COUNT);
        // new Handler() binds to the Looper of the constructing thread, so the expiry callback
        // later runs on that thread.
        mHandler = new Handler();
        mExpiredRunner = new ExpiredRunner(this);
    }

    /**
     * Leaves the Handler and ExpiredRunner null, so puts never schedule the timer and tests avoid
     * needing a Looper.
     */
    protected MemoryCache(TestFlag unused) {
        this(DEFAULT_CACHE_ENTRY_COUNT);
    }

    public static MemoryCache createMemoryCacheForTest() {
        return new MemoryCache(new TestFlag());
    }

    private void onExpiredRunner() {
        clearExpired();
        if (mExpiredRunner != null) {
            postExpiredRunner();
        }
    }

    /**
     * Cancels any pending callback first so only one is ever queued, then posts it for the
     * earliest expiry, waiting at least 10 ms; an expiry 3 ms away is posted at 10 ms and one 5 s
     * away at 5000 ms. An empty cache yields Long.MAX_VALUE and nothing is posted.
     */
    private void postExpiredRunner() {
        mHandler.removeCallbacks(mExpiredRunner);
        long expiredTime = getEarliestExpireTime();
        if (expiredTime != Long.MAX_VALUE) {
            long timeNow = System.currentTimeMillis();
            // Ensure that the number passed in is greater than zero.
            long delay = Math.max(10, expiredTime - timeNow); // don't let it be any sooner than 10ms
            mHandler.postDelayed(mExpiredRunner, delay);
        }
    }

    private long getEarliestExpireTime() {
        long minTime = Long.MAX_VALUE;
        // Iterates a snapshot copy of the map; the entry is fetched again from the live cache and
        // may be null if it was evicted since the snapshot was taken.
        Map<String, Cachable<?>> snapshot = mLruCache.snapshot();
        Set<String> keys = snapshot.keySet();
        for (String key : keys) {
            Cachable<?> entry = mLruCache.get(key);
            if (entry != null && minTime > entry.mTimeout) {
                minTime = entry.mTimeout;
            }
        }
        return minTime;
    }

    public MemoryCache(int cacheSize) {
        this(null, cacheSize);
    }

    public MemoryCache(Map<String, Cachable<?>> initialValuesMap) {
        this(initialValuesMap, DEFAULT_CACHE_ENTRY_COUNT);
    }

    public MemoryCache(Map<String, Cachable<?>> initialValuesMap, int cacheSize) {
        mLruCache = new LruCache<String, Cachable<?>>(cacheSize);
        if (initialValuesMap != null) {
            for (Map.Entry<String, Cachable<?>> entry : initialValuesMap.entrySet()) {
                mLruCache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Returns the stored object itself rather than its Cachable wrapper, or null for a miss or an
     * expired entry, which is removed here.
     */
    public Object get(String key) {
        Object ret = null;

        Cachable<?> cachable = mLruCache.get(key);

        if (cachable != null) {
            if (!cachable.hasExpired()) {
                ret = cachable.mObject;
            } else {
                mLruCache.remove(key);
            }
        }

        return ret;
    }

    public Cachable<?> getCachable(String key) {

        Cachable<?> cachable = mLruCache.get(key);

        if (cachable != null && cachable.hasExpired()) {
            mLruCache.remove(key);
            cachable = null; // Invalid because it has expired
        }

        return cachable;
    }

    public <T> void put(String key, T value, long timeout) {
        mLruCache.put(key, new Cachable<T>(value, timeout));
        if (mExpiredRunner != null) {
            postExpiredRunner();
        }
    }

    /**
     * Stores the Cachable as given and, when the timer is in use, reschedules it because the new
     * entry may expire before all others.
     */
    public <T> void putCachable(String key, Cachable<T> cachable) {
        mLruCache.put(key, cachable);
        if (mExpiredRunner != null) {
            postExpiredRunner();
        }
    }

    synchronized private void debugPrintContents() {
        Log.d(TAG, "Entries");
        long time = System.currentTimeMillis();
        Map<String, Cachable<?>> snapshot = mLruCache.snapshot();
        Set<String> keys = snapshot.keySet();

        // Add all keys to a list to avoid concurrent access
        ArrayList<String> keyList = new ArrayList<String>(keys);
        for (String key : keyList) {
            Cachable<?> entry = mLruCache.get(key);
            if (entry != null) {
                long expires = entry.mTimeout - time;
                // Prints the time left in seconds, so 1500 ms remaining shows as 1.5.
                Log.d(TAG, "Entry: " + key + " expires " + (float) expires * 0.001);
            }
        }
    }

    /**
     * @see LruCache
     * @param key
     * @param value
     */
    public void put(String key, Cachable<?> value) {
        mLruCache.put(key, value);
    }

    public void clearExpired() {
        int count = 0;
        Map<String, Cachable<?>> snapshot = mLruCache.snapshot();
        Set<String> keys = snapshot.keySet();

        // Iterating the snapshot's keys lets entries be removed from the live cache inside the
        // loop.
        for (String key : keys) {
            Cachable<?> cachableObject = mLruCache.get(key);
            if (cachableObject != null) {
                if (cachableObject.hasExpired()) {
                    count++;
                    Log.d(TAG, "clearing expired removing " + key);
                    mLruCache.remove(key);
                }
            }
        }
        Log.d(TAG, "clearExpired removed " + count + "cached items");
    }

    public void clearAll() {
        mLruCache.evictAll();
    }

    public void removeCachable(String key) {
        Log.d(TAG, "Memcache removing entry for " + key);
        mLruCache.remove(key);
    }

    /**
     * Runnable to trigger a clearExpired without using up a thread
     */
    private static class ExpiredRunner implements Runnable {

        /**
         * The weak reference lets the cache be garbage-collected even though the Handler queue
         * still holds this runnable; the run then does nothing.
         */
        final WeakReference<MemoryCache> mMemCache;

        public ExpiredRunner(MemoryCache memoryCache) {
            mMemCache = new WeakReference<MemoryCache>(memoryCache);
        }

        @Override
        public void run() {
            MemoryCache memCache = mMemCache.get();
            if (memCache != null) {
                memCache.onExpiredRunner();
            }
        }

    }
}
