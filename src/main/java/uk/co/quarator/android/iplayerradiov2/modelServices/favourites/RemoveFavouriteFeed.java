/*
 * Removes one favourite with an authorised DELETE request, using the id carried in
 * RemoveFavouriteFeed$Params. prepareRequest checks sign-in, builds the URL from the config and
 * attaches authorization properties. getModel takes that request, checks sign-in again and sends
 * it through the favourites string provider. The response body is ignored, so getting through
 * without an exception counts as SUCCESS.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorisedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.RequestMethodProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.AuthorizationRequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.BBCIdUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

public final class RemoveFavouriteFeed extends BaseFeed<FavouriteFeedActionResult> {
	private final Cachable<String> stringProvider;
	/**
	 * Read at request time for sign-in state, config and authorization; it is the same object
	 * passed to the base constructor.
	 */
	private FeedContext context;

	public RemoveFavouriteFeed(FeedContext context) {
		super(context);
		
		this.context = context;
		this.stringProvider = CachableFactory.createFavouritesCachable(context);
	}

	@Override
	public FavouriteFeedActionResult getModel(FeedRequest request) throws FeedLoadException {
		// Sign-in can change between preparing the request and running it, so it is checked again
		// before the provider is called.
		checkSignedIn();
		
		try {
			// The returned item is discarded; only a thrown exception marks failure.
			stringProvider.getCachable(request);
		} catch (UnauthorisedException e) {
			// An unauthorised response is reported the same way as not being signed in, and the
			// original exception is kept as the cause.
			throw new NotLoggedInException(e);
		}
		
		return FavouriteFeedActionResult.SUCCESS;
	}

	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws RequestException, NotLoggedInException {
		// The cast throws ClassCastException if any other FeedParams type is passed.
		RemoveFavouriteFeed$Params params = (RemoveFavouriteFeed$Params) feedParams;
		
		return prepareRequest(params.tlecId, params.storageHint);
	}

	private FeedRequest prepareRequest(String tlecId, int storageHint) throws RequestException, NotLoggedInException {
		checkSignedIn();
		
		Config config = context.getConfig();
		String urlString = config.getRemoveFavouriteUrlBuilder().build(tlecId);
		URL url = UrlUtils.toUrl(urlString);
		AuthorizationRequestProperties auth = BBCIdUtils.getAuthorizationRequestProperties(context);
		
		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		request.setStorageHint(storageHint);
		request.setTryToken(createTryToken());
		request.setRequestProperties(new RequestMethodProperties("DELETE", auth));
		
		return request;
	}

	private void checkSignedIn() throws NotLoggedInException {
		if(!context.isSignedIn()) {
			throw new NotLoggedInException("User must be logged in to add a favourite");
		}
	}
}
