/*
 * Asks whether one id is among the user's favourites by sending an authenticated GET for that
 * favourite and reading only the outcome. A successful load means FAVOURITE, a not-found failure
 * means NOT_FAVOURITE, and the body is ignored. prepareRequest and getModel each require the user
 * to be signed in, so a sign-out between the two steps fails before the request runs.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CachableException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factories.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.RequestMethod;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.BBCIdUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

public final class IsFavouriteFeed extends BaseFeed<FavouritesService$FavouriteState> {

	private FeedContext context;
	/**
	 * Only executes the lookup; its returned text is never read.
	 */
	private final Cachable<String> stringProvider;
	

	public IsFavouriteFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
		stringProvider = CachableFactory.createStringCachable(feedContext);
	}
	

	@Override
	public FavouritesService$FavouriteState getModel(FeedRequest request) throws FeedLoadException {
		checkSignedIn();
		try {
			// Reaching the final return after this call is what signals FAVOURITE.
			stringProvider.getCachable(request);
		} catch (CachableException e) {
			throw new NotLoggedInException(e);
		} catch (NotFoundException e) {
			return FavouritesService$FavouriteState.NOT_FAVOURITE;
		}

		return FavouritesService$FavouriteState.FAVOURITE;
	}


	@Override
	public FeedRequest prepareRequest(FeedParams params) throws RequestException, NotLoggedInException {
		// Anything other than IsFavouriteFeed$Params fails this cast with ClassCastException.
		IsFavouriteFeed$Params p = (IsFavouriteFeed$Params) params;
		return prepareRequest(p.tlecId, p.storageHint);
	}

	
	private FeedRequest prepareRequest(String tlecId, int storageHint) throws RequestException, NotLoggedInException {
		checkSignedIn();

		Config config = context.getConfig();
		// The URL combines the id with the configured media set, the same media set the
		// all-favourites request uses.
		URL url = UrlUtils.toUrl(config.getGetFavouriteUrlBuilder().build(tlecId, config.getMediaSetHi()));
		RequestProperties requestProperties = BBCIdUtils.getAuthorizationRequestProperties(context);

		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		request.setStorageHint(storageHint);
		request.setToken(createTryToken());
		request.setMethod(new RequestMethod("GET", requestProperties));
		return request;
	}


	private void checkSignedIn() throws NotLoggedInException {
		if (!context.isSignedIn()) {
			throw new NotLoggedInException("User must be logged in to add a favourite");
		}
	}
}
