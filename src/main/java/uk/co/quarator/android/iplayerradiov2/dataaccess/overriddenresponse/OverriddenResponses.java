package uk.co.quarator.android.iplayerradiov2.dataaccess.overriddenresponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class OverriddenResponses implements CachableProvider<ByteProvider> {
	private static final String TAG = OverriddenResponses.class.getName();
	
	private final HashMap<URL, CachableProvider<ByteProvider>> mOverriddenResponses = new HashMap<URL, CachableProvider<ByteProvider>>();
	private final NetworkAccessor mNetworkAccessor;
	
	public OverriddenResponses(NetworkAccessor networkAccessor) {
		this.mNetworkAccessor = networkAccessor;
	}
	
	public boolean hasOverriddenResponseForUrl(URL url) {
		return mOverriddenResponses.containsKey(url);
	}
	
    @NotNull
	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
    	URL url = request.getUrl();
    	CachableProvider<ByteProvider> provider = mOverriddenResponses.get(url);
    	// A URL with no entry is reported as a synthesized 404 and is never fetched.
    	if (provider == null) {
    		throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
    	}
		return provider.getCachable(request);
	}
	
	@Override
	public void responseInvalid(Request request) {
		;
	}
	
	/**
	 * Override the response for the given URL with the supplied response and status code
	 * @param urlString the URL of the request to intercept
	 * @param response the response for the intercepted request
	 * @param statusCode the status code to simulate
	 * @return false if the URL is malformed
	 */
	public boolean overrideResponseForRequest(String urlString, Cachable<ByteProvider> response, int statusCode) {
		boolean success = false;
		try {
			URL url = new URL(urlString);
			// Registering a URL that is already present replaces the earlier override.
			overrideResponseForRequest(url, response, statusCode);
			success = true;
		}
		catch (MalformedURLException e) {
			// Invalid URL, return false
		}

		return success;
	}
	
	/**
	 * Override the response for the given URL with the supplied response and status code
	 * @param url the URL of the request to intercept
	 * @param response the response for the intercepted request
	 * @param statusCode the status code to simulate
	 */
	public void overrideResponseForRequest(URL url, Cachable<ByteProvider> response, int statusCode) {
		mOverriddenResponses.put(url, new CannedResponse(response, statusCode));
	}

	/**
	 * Re-direct an URL request to a different server i.e. connect to x.y.z rather than a.b.c
	 * @param requestUrl the URL of the intercepted request
	 * @param overriddenUrl the new URL to be accessed
	 */
	public void overrideUrlForRequest(URL requestUrl, URL overriddenUrl) {
		// The redirect target is fetched through mNetworkAccessor directly, so it skips any proxy,
		// cache or unifier placed in front of this object.
		mOverriddenResponses.put(requestUrl, new OverriddenUrlResponse(overriddenUrl, mNetworkAccessor));
	}
	
	public void clear() {
		Log.d(TAG, "Clearing the overridden responses");
		mOverriddenResponses.clear();
	}
}
