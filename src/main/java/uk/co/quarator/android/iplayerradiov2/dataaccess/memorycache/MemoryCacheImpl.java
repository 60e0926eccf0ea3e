/*
 * Keeps Cachable entries in a size-bounded LruCache keyed by string and drops those whose expiry
 * time has passed. Reads check expiry themselves, so an expired entry is never returned even when
 * no timer runs. Only the no-argument constructor creates a Handler and an ExpiredRunner; with
 * them, most puts reschedule one delayed callback for the earliest expiry, and that callback
 * clears expired entries and schedules itself again for the next one. The other constructors leave
 * both null, which turns the timer off.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache;

import android.os.Handler;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.util.Log;

public class MemoryCacheImpl implements MemoryCache{
	private static final String TAG = MemoryCacheImpl.class.getCanonicalName();
	/**
	 * Maximum entry count, since LruCache counts each entry as size 1 by default.
	 */
	private static final int DEFAULT_CACHE_ENTRY_COUNT = 256;

	private LruCache<String, Cachable<?>> mLruCache;

	/**
	 * Chains to the sized constructor first, then sets up the timer; new Handler() binds to the
	 * calling thread's Looper, so this must run on a thread that has one, and the expiry callbacks
	 * run on that thread.
	 */
	public MemoryCacheImpl() {
		this(DEFAULT_CACHE_ENTRY_COUNT);
		mHandler = new Handler();
		mExpiredRunner = new ExpiredRunner(this);
	} 
	
	private Handler mHandler;
	private ExpiredRunner mExpiredRunner;
	
	/**
	 * Uses the sized constructor, so no Handler is made: it works on a thread without a Looper,
	 * and expiry is enforced only on reads or explicit clearExpired calls.
	 */
	public static MemoryCacheImpl createMemoryCacheForTest(){
		return new MemoryCacheImpl(DEFAULT_CACHE_ENTRY_COUNT);
	}
		
	private void onExpiredRunner(){
		clearExpired();
		// Reschedules for whatever earliest expiry is left after clearing; with nothing left,
		// postExpiredRunner posts nothing.
		if (mExpiredRunner != null){
			postExpiredRunner();
		}
	}
	
	/**
	 * Removing first keeps at most one callback pending, and mTimeout is treated as an absolute
	 * millisecond time. Example: an expiry 5000 ms from now gives a delay of 5000; one 200 ms in
	 * the past gives the floor of 10. An empty cache yields Long.MAX_VALUE and nothing is posted.
	 */
	private void postExpiredRunner(){
		mHandler.removeCallbacks(mExpiredRunner);
		final long expiredTime = getEarliestExpireTime(); 
		if (expiredTime != Long.MAX_VALUE){
			long timeNow = System.currentTimeMillis();
			long delay = Math.max(10, expiredTime - timeNow);
			mHandler.postDelayed(mExpiredRunner, delay);
		}
		
	}
	
	private long getEarliestExpireTime(){
		long minTime = Long.MAX_VALUE;
		Map<String ,Cachable<?>> snapshot = mLruCache.snapshot();
		Set<String> keys = snapshot.keySet();
		for (String key : keys) {
			// Null when the key left the cache after the snapshot was taken; LruCache.get also
			// marks the entry as recently used.
			Cachable<?> entry = mLruCache.get(key);
			if (entry != null  && minTime > entry.mTimeout){
				minTime = entry.mTimeout;
			}
		}
		
		return minTime;
	}
	
	public MemoryCacheImpl(int cacheSize) {
		this(null, cacheSize);
	}
	
	public MemoryCacheImpl(Map<String, Cachable<?>> initialValuesMap) {
		this(initialValuesMap, DEFAULT_CACHE_ENTRY_COUNT);
	}
	
	/**
	 * Copies the initial map in its iteration order, so if it holds more than cacheSize entries
	 * the earliest inserted are evicted. LruCache rejects a cacheSize of zero or less.
	 */
	public MemoryCacheImpl(Map<String, Cachable<?>> initialValuesMap,
			int cacheSize) {
		mLruCache = new LruCache<String, Cachable<?>>(cacheSize);
		if (initialValuesMap != null){
			final Set<Map.Entry<String, Cachable<?>>> entrySet = initialValuesMap.entrySet();
			for (final Map.Entry<String,Cachable<?>> entry : entrySet) {
				mLruCache.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Get a cached value for a given key.  
	 * An expired entry is removed and null is returned.
	 */
	public Object get(String object) {
		final Cachable<?> entry = mLruCache.get(object);
		Object ret =null;
		if(entry != null){
			if (entry.hasExpired()) {
				mLruCache.remove(object);
			} else {
				ret = entry.mObject;
			}			
		}
		return ret;
	}
	
	/**
	 * Get a cached value for a given key.  
	 * This method will ONLY return a value if its timeout has not been reached
	 */
	public <T> Cachable<T> getCachable(String object) {
		// Unchecked cast: the stored type is not checked here, so asking for the wrong T fails
		// later with a ClassCastException where the value is used.
		Cachable<T> entry =  (Cachable<T>) mLruCache.get(object);
		
		if (entry != null && entry.hasExpired()) {
			mLruCache.remove(object);
			entry = null;	
		}
		
		return entry;
	}
	
	/**
	 * Stores the value wrapped in a cachable built with the given timeout.
	 */
	public <T> void put(String object, T obj, long timeout ) {
		// Reschedules after storing so that a new, earlier expiry gets its own callback.
		mLruCache.put(object,  new Cachable<T>(obj, timeout));
		if (mExpiredRunner != null){
			postExpiredRunner();
		}
		
	}
	
	public <T> void putCachable(String object, Cachable<T> cachable ) {
		mLruCache.put(object,  cachable);
		if (mExpiredRunner != null){
			postExpiredRunner();
		}
		
	}
	
	
	private synchronized void debugPrintContents(){
		Log.d(TAG, "Entries");
		final long time = System.currentTimeMillis();
		Map<String ,Cachable<?>> snapshot = mLruCache.snapshot();
		Set<String> keys = snapshot.keySet();		
		ArrayList<String> keyList = new ArrayList<String>(keys);
		for (String key : keyList) {
			Cachable<?> entry = mLruCache.get(key);
			if (entry != null){
				long expires = entry.mTimeout - time;
				// Remaining lifetime in ms logged as seconds: 2500 becomes 2.5, and a negative
				// value means already expired.
				Log.d(TAG, "Entry: " + key + " expires " + (float) expires * 0.001);
			}
		}
	}
	
	
	/**
	 * Unlike the other puts this does not reschedule the timer, so this entry expires through
	 * reads or a later reschedule.
	 */
	public void put(String object, Cachable<?> cache) {
		mLruCache.put(object, cache);	
	}
		
	
	/**
	 * Rids the cache of data that has expired.
	 */
	public void clearExpired(){			
		int count = 0;
		// Iterates a snapshot so that removing from the live cache inside the loop does not
		// disturb the iteration.
		Map<String,Cachable<?> > snapshot = mLruCache.snapshot();
		Set<String> keys = snapshot.keySet();
		for (String key : keys) {
			Cachable<?> entry = mLruCache.get(key);
			if (entry != null){
				if (entry.hasExpired()){
					count++;
					Log.d(TAG, "clearing expired " +"removing " + key);
					mLruCache.remove(key);
				}
			}
		}
		Log.d(TAG, "clearExpired removed " + count + "cached items");
	}	
	
	@Override
	public void clearAll(){
		// Any pending expiry callback stays posted; when it runs it finds an empty cache and posts
		// nothing more.
		mLruCache.evictAll();
	}
	
	@Override
	public void removeCachable(String key) {
		Log.d(TAG, "Memcache removing entry for " + key);
		mLruCache.remove(key);		
	}
	
 
	/**
	 * Static and holding the cache only weakly, so a message waiting in the Handler queue does not
	 * keep the cache reachable; once it is collected, run does nothing and the chain stops.
	 */
	private static class ExpiredRunner implements Runnable{
		final WeakReference<MemoryCacheImpl> mMemCache;
		public ExpiredRunner(MemoryCacheImpl memoryCache) {
			mMemCache = new WeakReference<MemoryCacheImpl>(memoryCache);
		}
		@Override
		public void run() {
			final MemoryCacheImpl memCache = mMemCache.get();
			if (memCache != null){
				memCache.onExpiredRunner();
			}
		}
		
	}
}
