/*
 * Wraps a CachableProvider and reports each fetched object to a Listener before passing the
 * Cachable back unchanged; invalidation is forwarded to the wrapped provider untouched.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Allows you to listen to updates on Cachables before returning back to the main request caller
 * 
 * @param <T> type of update
 */
public class UpdateListener<T> implements CachableProvider<T> {
    
    public static interface Listener<T> {
        void onUpdate(T object);
    }
    
    Listener<T> mListener;
    CachableProvider<T> mCachableProvider;

    public UpdateListener(CachableProvider<T> dataProvider, Listener<T> listener) {
        mCachableProvider = dataProvider;
        mListener = listener;
    }

    @NotNull
    @Override
    public Cachable<T> getCachable(Request request) throws ModelProviderException {
        Cachable<T> cachable = mCachableProvider.getCachable(request);
        // The listener runs synchronously on the caller's thread, once per call and only after a
        // successful fetch; if it throws, the exception reaches the caller and the cachable is not
        // returned.
        mListener.onUpdate(cachable.mObject);
        return cachable;
    }
    
    @Override
    public void responseInvalid(Request request) {
        mCachableProvider.responseInvalid(request);
    }

}
