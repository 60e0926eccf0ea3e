/*
 * Sends a PUT to the configured add-favourite URL for one id and reports either success or a
 * signed-out failure. prepareRequest checks sign-in, builds the URL, attaches the BBCIdUtils
 * authorization headers and sets the method. getModel then runs that request through a string
 * cachable, ignores the body and returns SUCCESS. Sign-in is checked in both steps, so a sign-out
 * between preparing and loading still fails before the request runs.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CachableException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factories.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.RequestMethod;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.BBCIdUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

public final class AddFavouriteFeed extends BaseFeed<FavouriteFeedActionResult> {
	
	/**
	 * Only executes the request; the returned string is discarded.
	 */
	private final Cachable<String> stringProvider;
	private FeedContext context;
	
	
	public AddFavouriteFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
		stringProvider = CachableFactory.createStringCachable(feedContext);
	}
	

	@Override
	public FavouriteFeedActionResult getModel(FeedRequest request) throws FeedLoadException {
		checkSignedIn();
		try {
			// A CachableException from the request is rethrown as a NotLoggedInException built
			// from it.
			stringProvider.getCachable(request);
		} catch (CachableException e) {
			throw new NotLoggedInException(e);
		}
		
		return FavouriteFeedActionResult.SUCCESS;
	}
	
	
	@Override
	public FeedRequest prepareRequest(FeedParams params) throws RequestException, NotLoggedInException {
		// Only AddFavouriteFeed$Params is accepted; any other FeedParams type fails this cast with
		// ClassCastException.
		AddFavouriteFeed$Params p = (AddFavouriteFeed$Params) params;
		return prepareRequest(p.tlecId, p.storageHint);
	}
	
	
	private FeedRequest prepareRequest(String tlecId, int storageHint) throws RequestException, NotLoggedInException {
		checkSignedIn();

		URL url = UrlUtils.toUrl(context.getConfig().getAddFavouriteUrlBuilder().build(tlecId));
		RequestProperties requestProperties = BBCIdUtils.getAuthorizationRequestProperties(context);
		
		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		request.setStorageHint(storageHint);
		request.setToken(createTryToken());
		// The add is a PUT, unlike the GET requests used to read favourites.
		request.setMethod(new RequestMethod("PUT", requestProperties));
		return request;
	}


	private void checkSignedIn() throws NotLoggedInException {
		if (!context.isSignedIn()) {
			throw new NotLoggedInException("User must be logged in to add a favourite");
		}
	}

}
