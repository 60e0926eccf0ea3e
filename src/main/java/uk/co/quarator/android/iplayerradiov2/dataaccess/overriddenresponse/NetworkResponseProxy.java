/*
 * Routes each request either to a set of overridden responses or to the wrapped provider, deciding
 * on every call by whether the request URL has an override registered.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.overriddenresponse;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class NetworkResponseProxy implements CachableProvider<ByteProvider> {
	private final CachableProvider<ByteProvider> mProvider;
	private final OverriddenResponses mResponses;
	
	public NetworkResponseProxy(CachableProvider<ByteProvider> provider, OverriddenResponses responses) {
		mProvider = provider;
		mResponses = responses;
	}
	
    @NotNull
	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
		URL url = request.getUrl();
		// The check is by exact URL key, so an override added or cleared between calls takes
		// effect on the next request.
		if (mResponses.hasOverriddenResponseForUrl(url)) {
			return mResponses.getCachable(request);
		} else {
			return mProvider.getCachable(request);
		}
	}
	
	/**
	 * Invalidation always goes to the wrapped provider, even for URLs that were served from
	 * overrides.
	 */
	@Override
	public void responseInvalid(Request request) {
		mProvider.responseInvalid(request);
	}
}
