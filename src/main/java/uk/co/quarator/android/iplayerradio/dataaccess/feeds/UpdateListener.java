/*
 * Wraps another CachableProvider so that each non-null result is reported to a listener before it
 * is returned. getCachable delegates first, then calls onUpdate with the unwrapped object on the
 * same thread. responseInvalid is passed straight through to the wrapped provider.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public class UpdateListener<T> implements CachableProvider<T>{

	public interface Listener<T>{
		void onUpdate(T obj);
	}
	
	Listener<T> mListener;
	CachableProvider<T> mCachableProvider;
	
	public UpdateListener(CachableProvider<T> dataProvider, Listener<T> listener) {
		mCachableProvider=dataProvider;
		mListener=listener;
	}

	@Override
	public Cachable<T> getCachable(Request req)
			throws ModelProviderException {
		
		
		Cachable<T> data = mCachableProvider.getCachable(req);
		// The listener is not called when the wrapped provider returns null, or when it throws,
		// since the exception leaves before this check.
		if( data != null ){
			mListener.onUpdate(data.mObject);
		}
		return data;
	}

	@Override
	public void responseInvalid(Request request) {
		mCachableProvider.responseInvalid(request);
	}

	

	
	
}
