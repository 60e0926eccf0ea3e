package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Implementation of a CachableProvider that delegates to either an overridden response, or the normal provider. 
 */
public class NetworkResponseProxy implements CachableProvider<ByteProvider> {

	private final CachableProvider<ByteProvider> mProvider;
	private final OverriddenResponses mResponses;
	
	/**
	 * @param _provider Provider that can be used to carry out a network request, as normal.
	 * @param _responses OverridenResponses object for when we are trying to test / mock / simulate network responses.
	 */
	public NetworkResponseProxy(CachableProvider<ByteProvider> _provider, OverriddenResponses _responses){
		mProvider = _provider;
		mResponses = _responses;
	}
	
	@Override
	public Cachable<ByteProvider> getCachable(Request _request) throws ModelProviderException{
		final URL url = _request.getUrl();
		// An override for the URL wins over the normal provider, whatever else the request holds.
		if(mResponses.hasOverriddenResponseForUrl(url))
			return mResponses.getCachable(_request);
		else
			return mProvider.getCachable(_request);
	}

	@Override
	public void responseInvalid(Request _failedRequestIdentifier) {
		// Invalidation always goes to the normal provider, even for overridden URLs.
		mProvider.responseInvalid(_failedRequestIdentifier);
	}

}
