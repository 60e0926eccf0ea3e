/*
 * Serves a request by fetching a different URL through the network accessor while keeping the rest
 * of the request as it was. OverriddenResponses registers one of these for each redirected URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.overriddenresponse;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

class OverriddenUrlResponse implements CachableProvider<ByteProvider> {

    private NetworkAccessor mNetworkAccessor;
    private URL mOverriddenUrl;
	
    public OverriddenUrlResponse(URL overrideUrl, NetworkAccessor networkAccessor) {
        mNetworkAccessor = networkAccessor;
        mOverriddenUrl = overrideUrl;
    }
    
    @NotNull
	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
		// The new URL is set on a clone rather than on the caller's request, whose URL
		// NetworkResponseProxy and OverriddenResponses match against.
		final Request overriddenRequest = request.clone();
		overriddenRequest.setUrl(mOverriddenUrl);
		return mNetworkAccessor.getCachable(overriddenRequest);
	}
	
	/**
	 * Does nothing, so invalidation for the redirected URL is not forwarded to the network
	 * accessor.
	 */
	@Override
	public void responseInvalid(Request request) {
		;
	}
	
}
