/*
 * Caches Programmes in memory, keyed by top-level programme id. It holds at most 100 entries in an
 * Android LruCache and treats entries older than five minutes as expired. ObjectCache does the
 * expiry bookkeeping, stores its entries through the Storage adapter into the LruCache, and reads
 * the time from SystemClock.uptimeMillis. Callers read through the RequestBuilder returned by
 * lookUp and write with put.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import android.os.SystemClock;
import android.util.LruCache;

import java.util.concurrent.TimeUnit;

import uk.co.quarator.android.iplayerradiov2.dataaccess.objectcache.ObjectCache;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;

public final class ProgrammeEntityCache {

	/**
	 * LruCache's default sizeOf counts each entry as one, so this limit means 100 programmes. The
	 * least recently used entry is evicted first.
	 */
	private static final int CACHE_SIZE = 100;
	/**
	 * Five minutes, which is 300,000 ms, measured on the uptime clock below.
	 */
	private static final long EXPIRE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);
	private static final ObjectCache.Clock uptimeMillisTimeProvider = new UptimeMillisTimeProvider();

	/**
	 * Values are Object because ObjectCache keeps its own wrapped entries in this store.
	 */
	private final LruCache<TopLevelProgrammeIdentifier, Object> lruCache = new LruCache<TopLevelProgrammeIdentifier, Object>(CACHE_SIZE);
	private final ObjectCache.Storage<TopLevelProgrammeIdentifier, Object> lruCacheWrapper = new LruCacheWrapper();
	private final ObjectCache<TopLevelProgrammeIdentifier, Programme> cache = new ObjectCache<TopLevelProgrammeIdentifier, Programme>(lruCacheWrapper, uptimeMillisTimeProvider, EXPIRE_TIMEOUT);

	public ObjectCache<TopLevelProgrammeIdentifier, Programme>.RequestBuilder lookUp(TopLevelProgrammeIdentifier tleoId) {
		return cache.request(tleoId);
	}

	public void put(TopLevelProgrammeIdentifier tleoId, Programme programme) {
		cache.put(tleoId, programme);
	}

	/**
	 * uptimeMillis is unaffected by wall-clock changes and does not advance during deep sleep.
	 * Expiry therefore counts only time the device was awake.
	 */
	private static class UptimeMillisTimeProvider implements ObjectCache.Clock {
		@Override
		public long getTime() {
			return SystemClock.uptimeMillis();
		}
	}

	/**
	 * This is an inner, non-static class so it can reach this instance's lruCache. It passes each
	 * call straight through.
	 */
	private class LruCacheWrapper implements ObjectCache.Storage<TopLevelProgrammeIdentifier, Object> {
		@Override
		public void put(TopLevelProgrammeIdentifier key, Object value) {
			lruCache.put(key, value);
		}

		@Override
		public Object get(TopLevelProgrammeIdentifier key) {
			return lruCache.get(key);
		}

		@Override
		public void remove(TopLevelProgrammeIdentifier key) {
			lruCache.remove(key);
		}
	}

}
