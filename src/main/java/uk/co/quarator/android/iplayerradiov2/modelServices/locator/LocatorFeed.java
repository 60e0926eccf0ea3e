/*
 * Turns a latitude and longitude into a Locator model. prepareRequest builds a URL with the
 * configured locator URL builder and wraps it together with the caller's storage hint. getModel
 * then passes such a request to a LocatorTransformer, which fetches the response string through a
 * string provider and parses it into the model. The parsing step and the fetching step stay
 * separate, so the string provider can cache raw responses.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;

/**
 * Provides access to the {@link Locator} data.
 *
 */
public final class LocatorFeed extends AbstractModelFeed<Locator> {

	/**
	 * These are the coordinates put into the URL; storageHint is inherited from FeedParams.
	 */
	public static class Params extends ModelFeed.FeedParams {
		public float latitude;
		public float longitude;
	}
	
	private final LocatorTransformer transformer;

    private final FeedContext feedContext;

    public LocatorFeed( final FeedContext context ) {
        super(context);
        feedContext = context;
		final CachableProvider<String> cachableProvider = ProviderFactory.stringProvider(context);
		transformer = new LocatorTransformer(cachableProvider);
	}

	@Override
	public Locator getModel( final FeedRequest request ) throws BaseDataException {
		// Only the parsed value is returned, and the Cachable wrapper around it is dropped.
		return transformer.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest( final FeedParams params ) throws UnavailableDataException {
		// Throws ClassCastException if params is not a LocatorFeed.Params.
		final LocatorFeed.Params p = (LocatorFeed.Params) params;
		final String url = feedContext.getConfig().getLocatorUrlBuilder().buildLocationUrl(p.latitude,p.longitude);
		return createRequest(url, p.storageHint);
	}
	
	
}
