/*
 * Collapses concurrent identical requests into one fetch. The first caller for a Request fetches
 * from the wrapped provider, and later callers block until that fetch finishes and then share its
 * cachable or its failure. Requests are matched by Request equality in mActiveRequests, which is
 * guarded by this object's monitor.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.requestunifier;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestUnificationException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class RequestUnifier<T> implements CachableProvider<T> {
	@SuppressWarnings("unused")
	private static final String TAG = RequestUnifier.class.getCanonicalName();
	
	private CachableProvider<T> mCachableProvider;
	/**
	 * Holds only in-flight requests, and each entry is removed when its fetch finishes, so a later
	 * identical request fetches again.
	 */
	private HashMap<Request, CachableHolder<T>> mActiveRequests = new HashMap<Request, CachableHolder<T>>();
	
	public RequestUnifier(CachableProvider<T> dataProvider) {
		mCachableProvider = dataProvider;
	}

	@NotNull
	@Override
	public Cachable<T> getCachable(Request request) throws ModelProviderException {
		
		CachableHolder<T> cachableHolder;
		
		// Lookup and registration happen under one lock, so two callers cannot both find no entry
		// and both fetch; the wait() inside the lookup releases the lock while it is blocked.
		synchronized (this) {		
			cachableHolder = getResultFromActiveRequest(request);
			if (cachableHolder == null) {
				mActiveRequests.put(request, new CachableHolder<T>());
			}
		}
		
		Cachable<T> result = null;
		ModelProviderException exception = null;
		
		if (cachableHolder == null) {
			try {
				result = mCachableProvider.getCachable(request);
			}
			catch (ModelProviderException e) {
				exception = e;
				throw e;
			} finally {
				// Runs on success and on failure alike, so the entry is removed and waiters are
				// woken; on failure the result is null and the exception is stored for the
				// waiters.
				requestFinished(request, result, exception);
			}
			
		} else {
			if (cachableHolder.exception != null) {
				// Waiters get the first caller's failure wrapped in a RequestUnificationException,
				// not the original exception type.
				throw new RequestUnificationException(cachableHolder.exception);
			}
			else {
				result = cachableHolder.cachable;
			}
		}
		
		return result;
	}

	private synchronized void requestFinished(Request request, Cachable<T> cachable, ModelProviderException exception) {
		
		CachableHolder<T> holder = mActiveRequests.remove(request);
		holder.cachable = cachable;
		holder.exception = exception;
		holder.completed = true;
		notifyAll();
	}

	private synchronized CachableHolder<T> getResultFromActiveRequest(Request request) {
		
		CachableHolder<T> cachableHolder;
		cachableHolder = mActiveRequests.get(request);
		
		if (cachableHolder != null) {
		
			// Block until the request already in flight has completed
			while (!cachableHolder.completed)
			{
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return cachableHolder;
	}

	@Override
	public void responseInvalid(Request request) {
		mCachableProvider.responseInvalid(request);
	}
	
	private static class CachableHolder<T> {
		public boolean completed = false;
		public Cachable<T> cachable = null;
		public ModelProviderException exception = null; 
	}
}
