package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Adapts a shared MemoryCache to the Cache interface, keying every entry by the URL's external
 * form so lookups from a Request and stores from a URL reach the same entry; clearance priority is
 * ignored and adding and refreshing both simply store the value.
 */
public class MemoryCacheWrapper<T> implements Cache<T> {

    private static final String TAG = MemoryCacheWrapper.class.getName();

    MemoryCache mMemCache;

    public MemoryCacheWrapper(MemoryCache memCache) {
        super();
        mMemCache = memCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Cachable<T> getCachable(Request request) throws ModelProviderException {
        // The unchecked cast relies on every value stored under this URL's key being of type T; a
        // different type put under the same key fails later where the caller uses the object.
        return (Cachable<T>) mMemCache.getCachable(request.getUrl().toExternalForm());
    }

    @Override
    public Cachable<T> addCachable(final URL keyUrl, final int clearancePriority, final Cachable<T> value)
            throws ModelProviderException {
        mMemCache.putCachable(keyUrl.toExternalForm(), value);
        return value;
    }

    @Override
    public Cachable<T> refreshCachable(final URL keyUrl, final int clearancePriority, final Cachable<T> value)
            throws ModelProviderException {
        mMemCache.putCachable(keyUrl.toExternalForm(), value);
        return value;
    }

    @Override
    public boolean validForHint(int storageHint) {
        // Accepts every storage hint, including UI-thread ones that FileCache refuses.
        return true;
    }

    public void clearCache() {
        mMemCache.clearAll();
    }

    @Override
    public void responseInvalid(final Request request) {
        Log.w(TAG, "Response invalid, removing, for URL " + request.getUrl().toExternalForm());
        mMemCache.removeCachable(request.getUrl().toExternalForm());
    }
}
