/*
 * Maps request URLs to per-URL providers: either a CannedResponse holding a fixed cachable and
 * status code, or an OverriddenUrlResponse that fetches a replacement URL through the
 * NetworkAccessor. A caller such as NetworkResponseProxy checks hasOverriddenResponseForUrl first,
 * then calls getCachable, which looks up the request's URL and delegates to the provider stored
 * for it. clear removes every override.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.dataaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Class to contain canned responses or replacement URLs that should be used for the given URLs if they are requested.
 */
public class OverriddenResponses implements CachableProvider<ByteProvider>{

    /**
     * Each URL holds at most one provider, and registering the same URL again replaces the earlier
     * override.
     */
    private final HashMap<URL, CachableProvider<ByteProvider>> mOverriddenResponses = new HashMap<URL, CachableProvider<ByteProvider>>();
    private static final String TAG = OverriddenResponses.class.getName();
    private final NetworkAccessor mNetworkAccessor;
     
    public OverriddenResponses(NetworkAccessor _networkAccessor){
        mNetworkAccessor = _networkAccessor;
    }
    
    public boolean hasOverriddenResponseForUrl(URL _url){
        return mOverriddenResponses.containsKey(_url);
    }

    @Override
    public Cachable<ByteProvider> getCachable(Request _request) throws ModelProviderException{
        final URL url = _request.getUrl();
        CachableProvider<ByteProvider> mp = mOverriddenResponses.get(url);
        // A URL with no override gives a NotFoundException, as a 404 would, rather than falling
        // back to the network.
        if(mp==null){
            throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
        }
        return mp.getCachable(_request);
    }

    /**
     * Does nothing, and invalidation is not passed on to the registered providers or the
     * NetworkAccessor.
     */
    @Override
    public void responseInvalid(Request _failedRequestIdentifier) {
    }

    /**
     * Returns false and registers nothing when the string is not a valid URL, for example a string
     * with no scheme.
     */
    public boolean overrideResponseForRequest(String _url, Cachable<ByteProvider> _replacement, int _statusCode){
        boolean success = false;
        try{
            URL url = new URL(_url);
            overrideResponseForRequest(url, _replacement, _statusCode);
            success = true;
        }catch(MalformedURLException e){
        }
        return success;
    }

    /**
     * The status code picks the CannedResponse behaviour: 200 or 304 returns the replacement, and
     * 401, 404 or any other code throws.
     */
    public void overrideResponseForRequest(URL _url, Cachable<ByteProvider> _replacement, int _statusCode) {
        mOverriddenResponses.put(_url, new CannedResponse(_replacement, _statusCode));
    }

    /**
     * On each fetch, the request is cloned, given the replacement URL, and fetched through the
     * NetworkAccessor.
     */
    public void overrideUrlForRequest(URL _url, URL _replacement) {
        mOverriddenResponses.put(_url, new OverriddenUrlResponse(_replacement, mNetworkAccessor));
    }

    public void clear() {
        Log.d(TAG, "Clearing the overridden responses");
        mOverriddenResponses.clear();
    }
    
}
