/*
 * Caches values in a caller-supplied Storage, each wrapped with an absolute expiry equal to the
 * injected Clock's reading at put time plus a fixed TTL. Readers call request(key), optionally
 * attach a hit callback and a miss action, then call execute. The lookup delivers the value only
 * while it is unexpired; otherwise it removes any stale wrapper and runs the miss action. Both
 * callbacks run synchronously inside execute, on the caller's thread.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.objectcache;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ObjectCache<KEY, VALUE> {

	// ---===| Types |===--------------------------------------------------------------------------

	private static class ExpiringValue<VALUE> {
		VALUE value;
		long expiresAt;

		public ExpiringValue(VALUE value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}
	}

	public static interface Storage<KEY, VALUE> {
		VALUE get(KEY key);

		void put(KEY key, VALUE value);

		void remove(KEY key);
	}

	public static interface Clock {
		long getTime();
	}

	public class RequestBuilder {

		private final KEY key;
		/**
		 * No-op defaults let a request leave out either handler and still do the lookup and any
		 * removal of an expired entry.
		 */
		private ValueCallback<VALUE> callback = defaultValueCallback();
		private Action onMiss = noOpAction;

		public RequestBuilder(KEY key) {
			this.key = key;
		}

		public RequestBuilder withCallback(ValueCallback<VALUE> callback) {
			this.callback = callback;
			return this;
		}

		public RequestBuilder withOnMiss(Action onMiss) {
			this.onMiss = onMiss;
			return this;
		}

		public void execute() {
			ObjectCache.this.fetch(key, callback, onMiss);
		}
	}

	public interface ValueCallback<VALUE> {
		void perform(VALUE param);
	}

	public interface Action {
		void perform();
	}

	// ---===| Constants |===----------------------------------------------------------------------

	private static final ValueCallback noOpValueCallback = new ValueCallback() {
		public void perform(Object value) {
			return;
		}
	};

	private static final Action noOpAction = new Action() {
		public void perform() {
			return;
		}
	};

	// ---===| Fields |===------------------------------------------------------------------------

	private final Storage<KEY, Object> storage;
	private final Clock clock;
	private long ttlMillis;

	// ---===| Constructor |===--------------------------------------------------------------------

	public ObjectCache(Storage<KEY, Object> storage, Clock clock, long ttlMillis) {
		this.storage = storage;
		this.clock = clock;
		this.ttlMillis = ttlMillis;
	}

	// ---===| Public methods |===-----------------------------------------------------------------

	public RequestBuilder request(KEY key) {
		return new RequestBuilder(key);
	}

	public void put(KEY key, VALUE value) {
		// Example: a ttlMillis of 60000 and a clock reading of 1000 give an expiresAt of 61000.
		long expiryTime = clock.getTime() + ttlMillis;
		ExpiringValue<VALUE> expiringValue = new ExpiringValue<VALUE>(value, expiryTime);
		storage.put(key, expiringValue);
	}

	// ---===| Private |===-------------------------------------------------------------------------

	// Calls valueCallback with a fresh cached value, otherwise drops any expired entry and calls missAction
	private void fetch(KEY key, ValueCallback<VALUE> valueCallback, Action missAction) {
		ExpiringValue<VALUE> expiringValue = lookup(key);
		if (expiringValue != null) {
			if (isFresh(expiringValue)) {
				log("CacheHit " + key.toString());
				valueCallback.perform(expiringValue.value);
				return;
			} else {
				log("CacheMiss[EXP] " + key.toString());
				// Removing the entry first means later lookups find nothing for this key unless
				// the miss action or another caller puts a new value.
				storage.remove(key);
				missAction.perform();
				return;
			}
		} else {
			log("CacheMiss " + key.toString());
			missAction.perform();
			return;
		}
	}

	private void log(String msg) {
		Logger.debug("ObjectCache", msg);
	}

	private boolean isFresh(ExpiringValue<VALUE> expiringValue) {
		// The comparison is strictly greater: with an expiresAt of 61000, a read at 60999 is a hit
		// and a read at exactly 61000 is an expired miss.
		return expiringValue.expiresAt > clock.getTime();
	}

	private ExpiringValue<VALUE> lookup(KEY key) {
		// Storage holds Object values, so this unchecked cast relies on put being the only writer
		// of these keys.
		return (ExpiringValue<VALUE>) storage.get(key);
	}

	private static <VALUE> ValueCallback<VALUE> defaultValueCallback() {
		return noOpValueCallback;
	}

}
