/*
 * Replays a fixed response in place of a network fetch, turning a stored status code into either
 * the stored cachable or a thrown exception. OverriddenResponses.overrideResponseForRequest builds
 * one of these for each intercepted URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.overriddenresponse;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HTTPErrorStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

class CannedResponse implements CachableProvider<ByteProvider> {
    private static final String TAG = CannedResponse.class.getName();
    
    private Cachable<ByteProvider> cachable;
    private int statusCode;
    
    public CannedResponse(Cachable<ByteProvider> cachable, int statusCode) {
        this.cachable = cachable;
        this.statusCode = statusCode;
    }
    
    @NotNull
	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
    	URL url = request.getUrl();
    	// Status mapping: 200 and 304 both return the stored cachable unchanged, 401 and 404 raise
    	// their own specific exceptions, and any other code, e.g. 500, raises
    	// HTTPErrorStatusException carrying that code.
    	switch (statusCode) {
    	case 200:
    	case 304:
            Log.d(TAG, "Returning overridden response for " + url.toExternalForm());
            // The same cachable instance is handed back on every call, so each request for this
            // URL sees identical content.
            return cachable;
    	case 401:
            Log.d(TAG, "Throwing not auth exception " + url.toExternalForm());
             throw new HTTPNotAuthorizedException("401 accessing url " + url.toExternalForm());
    	case 404:
            Log.d(TAG, "Throwing 404 exception " + url.toExternalForm());
            throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
    	default :
            Log.d(TAG, "Throwing status exception " + url.toExternalForm());
            throw new HTTPErrorStatusException("Neither 304 nor 200 returned", statusCode);
    	}
	}
	
	/**
	 * The canned content is fixed, so marking it invalid has no effect and the next call returns
	 * it again.
	 */
	@Override
	public void responseInvalid(Request request) {
		// no-op
	}
	
}
