/*
 * Deduplicates concurrent loads in front of a delegate provider. The first caller for a request
 * registers a PendingLoad under the instance lock and calls the delegate outside it. complete()
 * then removes the entry, records the result or exception, and wakes every waiter. Later callers
 * for the same request block in awaitPending until done is set, then return that same result or
 * rethrow that same exception.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache3;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

/**
 * Ensures only one load per request is in flight; concurrent callers for the same
 * request block until that load completes and then share its result or error.
 */
public final class BlockingCache<T> implements CachableProvider<T>{
	
	private static final String TAG = BlockingCache.class.getCanonicalName();
	private CachableProvider<T> delegate;

	private final Map<FeedRequest, PendingLoad<T>> pending = new HashMap<FeedRequest, PendingLoad<T>>();
	
	public BlockingCache(final CachableProvider<T> delegateCacheInterface) {
		delegate = delegateCacheInterface;
	}
	
	@Override
	public Cachable<T> getCachable(FeedRequest request) throws BaseDataException {
		
		PendingLoad<T> pendingLoad;
		
		synchronized(this) {
			// A null return means no load for this request is in flight, so this caller becomes
			// the loader.
			pendingLoad = awaitPending(request);
			
			if(pendingLoad == null) {
				// The entry is registered under the same lock as the check, so a second caller
				// arriving now waits on it instead of also calling the delegate.
				pending.put(request, new PendingLoad<T>());
			}
		}
		
		if(pendingLoad == null) {
			
			Cachable<T> cachable = null;
			BaseDataException error = null;
			
			try {
				cachable = delegate.getCachable(request);
			}
			catch(BaseDataException exception) {
				error = exception;
				throw exception;
			}
			finally {
				// This runs on success and failure alike so waiters are released. If the delegate
				// throws something other than BaseDataException, both values are null and waiters
				// receive a null result.
				complete(request, cachable, error);
			}

			return cachable;
		}
		
		if(pendingLoad.error != null) {
			 throw pendingLoad.error;
		}

		return pendingLoad.result;
	}
	
	private synchronized void complete(FeedRequest request, Cachable<T> result, final BaseDataException ex) {
		PendingLoad<T> loadPending = pending.remove(request);
		loadPending.result = result;
		loadPending.error = ex;
		loadPending.done = true;
		notifyAll();
	}
	
	private PendingLoad<T> awaitPending(FeedRequest request) {
		synchronized (this) {
			PendingLoad<T> r = pending.get(request);
			
			if(r != null) {
				// wait() releases the monitor so the loader can enter complete(). notifyAll wakes
				// waiters for every request, so the loop rechecks this entry's flag.
				while(!r.done) {
					try {
						wait();
					}
					catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
				
			return r;
		}
	}
	
	@Override
	public void responseInvalid(FeedRequest request) {
		delegate.responseInvalid(request);
	}

	private static class PendingLoad<T> {

		public boolean done = false;
		public Cachable<T> result = null;
		public BaseDataException error = null;

	}

}
