package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Used to provide a response for a given URL by re-directing to another URL.
 */
class OverriddenUrlResponse implements CachableProvider<ByteProvider> {

    private NetworkAccessor mNetworkAccessor;
    private URL mOverriddenUrl;

    /**
     * @param _overriddenUrl The URL to replace the old one with.
     * @param _networkAccessor Network accessor to carry out the actual network request.
     */
    public OverriddenUrlResponse(URL _overriddenUrl, NetworkAccessor _networkAccessor) {
        mNetworkAccessor = _networkAccessor;
        mOverriddenUrl = _overriddenUrl;
    }

    @Override
    public Cachable<ByteProvider> getCachable(Request _request) throws ModelProviderException {
        // Cloned so the caller's request keeps its original URL.
        Request newRequest = _request.clone();
        newRequest.setUrl(mOverriddenUrl);
        return mNetworkAccessor.getCachable(newRequest);
    }

    @Override
    public void responseInvalid(Request _failedRequestIdentifier) {
        
    }

}
