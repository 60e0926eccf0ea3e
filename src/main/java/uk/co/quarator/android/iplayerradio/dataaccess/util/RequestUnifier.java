package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.RequestUnificationException;

/**
 * Ensures that if multiple threads request the same resource with the same request, then only
 * one fetch will take place across all their requests.
 * 
 *
 * @param <T> Type of cachable that is being requested.
 */
public class RequestUnifier<T> implements CachableProvider<T> {

	private static final String TAG = RequestUnifier.class.getCanonicalName();
	private CachableProvider<T> mCachableProvider;
	
	/**
	 * Requests are matched as HashMap keys, so unifying relies on Request's equals and hashCode.
	 */
	private HashMap<Request, CachableHolder<T>> mActiveRequests = new HashMap<Request, CachableHolder<T>>();

	/**
	 * Creates a new RequestUnifier to wrap the supplied provider. Multiple requests to this object that ask for the same resource with the same request should be satisfied by only a single request to the supplied provider.
	 * 
	 * @param _cachableProvider Feedprovider or Cache that serves up content.
	 */
	public RequestUnifier(CachableProvider<T> _cachableProvider) {
		mCachableProvider = _cachableProvider;
	}

	@Override
	public Cachable<T> getCachable(Request _request) throws ModelProviderException {
		CachableHolder<T> cachableHolder;

		// Checking and registering under one lock means only one thread becomes the fetcher for a
		// given request.
		synchronized (this) {
			// Waits while holding this lock; wait releases it, so the fetching thread can still
			// enter requestFinished.
			cachableHolder = getResultFromActiveRequest(_request);
			
			// If we couldn't get an existing request, then we need to put ourselves out as an active request so that other threads can wait for us.
			if(cachableHolder == null){
				mActiveRequests.put(_request, new CachableHolder<T>());
			}
		}

		ModelProviderException exceptionThrown = null;
		Cachable<T> cached = null;
		
		if(cachableHolder == null){ // If we couldn't get a request from another thread, then we'll need to make our own request. 
			try {
				// Fetched outside the lock so other requests are not blocked during network
				// access.
				cached = mCachableProvider.getCachable(_request);
			} catch (ModelProviderException e) {
				exceptionThrown = e; // to pass up the communication chain to anyone else interested in this request.
				// The fetching thread gets the original exception; waiting threads get it wrapped
				// in RequestUnificationException.
				throw e; // to hit the activity with this request's exception.
			} finally {
				// clean up.
				requestFinished(_request, cached, exceptionThrown);
			}	
		}else{ // We successfully got an item from another thread, so now we want to return it, or an exception showing why it wasn't possible.
			if(cachableHolder.exception!=null)
				throw new RequestUnificationException(cachableHolder.exception);
			else
				cached = cachableHolder.cachable;
		}
		// Waiting threads receive the same Cachable instance as the fetcher, not a copy.
		return cached;
	}

	/**
	 * Updates the cachable holder from another thread with the information about the cachable or exception that the other thread requested.
	 * 
	 * @param _request The request we made.
	 * @param _fetched The new cachable
	 * @param _exceptionThrown Any exceptions thrown while creating this cachable.
	 */
	private synchronized void requestFinished(Request _request, Cachable<T> _fetched, ModelProviderException _exceptionThrown) {
		// Update so that if any other threads are waiting on us, they can get our cachable or exception details. But remove the request so that if anyone else wants to make the request, they will have to create a new cachableholder
		CachableHolder<T> fetchedHolder = mActiveRequests.remove(_request);
		// Removed before the fields are set, so the next request for the same resource starts a
		// new fetch while current waiters still hold this holder.
		fetchedHolder.cachable = _fetched;
		fetchedHolder.exception = _exceptionThrown;
		fetchedHolder.completed = true;
		// Broadcast our completion to all waiting threads.
		notifyAll();
	}

	/**
	 * Inspects if a currently active fetch in another thread has started. If found, it is waited for, then returned. If not, then this method returns
	 * immediately with a null object.
	 * @param _request The request to look for.
	 * @return The completed holder of the active request, or null if there is none.
	 */
	private synchronized CachableHolder<T> getResultFromActiveRequest(Request _request) {
		CachableHolder<T> cachableHolder = mActiveRequests.get(_request);
		if(cachableHolder!=null){
			// Loops because notifyAll wakes every waiter for any finished request, not only this
			// one.
			while(!cachableHolder.completed){
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt is logged and ignored, and the thread goes back to waiting.
					e.printStackTrace();
				}
				// notifyAll will be triggered after they finish, at which point we then check to see if that transaction has finished our request.
			}
		}
		return cachableHolder;
	}

	@Override
	public void responseInvalid(Request _request) {
		mCachableProvider.responseInvalid(_request);
		
	}
	
	
	/**
	 * Holds a cachable URL response, and provides status on whether the request has been completed or not.
	 *
	 * @param <T> The type of cachable object that is being handled.
	 */
	private static class CachableHolder<T>{
		public boolean completed = false;
		public Cachable<T> cachable = null;
		public ModelProviderException exception = null;
	}
}
