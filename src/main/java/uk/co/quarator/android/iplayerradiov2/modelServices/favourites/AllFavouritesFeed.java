/*
 * Fetches the signed-in user's full favourites list with a GET and converts it into Favourite
 * objects. prepareRequest checks sign-in, builds the URL from the config's all-favourites builder
 * and media set, and adds the authorization headers. getModel checks sign-in again, parses the
 * response through RawFavouritesTransformer and hands the result to RawFavouritesUtil. Only the
 * storage hint is read from the params, so a plain FeedParams is enough.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.net.URL;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CachableException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.EmptyFavouritesException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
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
import uk.co.quarator.android.iplayerradiov2.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradiov2.modelServices.BBCIdUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

public final class AllFavouritesFeed extends BaseFeed<List<Favourite>> {

	private FeedContext context;
    /**
     * Wraps a string cachable so that each load yields RawFavourites rather than raw text.
     */
    private final RawFavouritesTransformer rawFavouritesTransformer;
	

	public AllFavouritesFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
		Cachable<String> stringProvider = CachableFactory.createStringCachable(feedContext);
        rawFavouritesTransformer = new RawFavouritesTransformer(stringProvider);
	}


	@Override
	public List<Favourite> getModel(FeedRequest request) throws FeedLoadException {
		// Checked again here, so a sign-out after the request was prepared fails before anything
		// loads.
		checkSignedIn();
		try {
            RawFavourites rawFavourites = rawFavouritesTransformer.getCachable(request).value;
            // A missing parsed value is reported as EmptyFavouritesException rather than returned
            // as an empty list.
            if (rawFavourites == null) {
                throw new EmptyFavouritesException();
            }
            return RawFavouritesUtil.createFavouriteList(rawFavourites);
		} catch (CachableException e) {
			throw new NotLoggedInException(e);
		}
	}

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws RequestException, NotLoggedInException {
        return prepareRequest(params.storageHint);
    }


    private FeedRequest prepareRequest(int storageHint) throws RequestException, NotLoggedInException {
		checkSignedIn();

		Config config = context.getConfig();
		// Unlike the single-favourite URLs, this one takes no id, only the configured media set.
		URL url = UrlUtils.toUrl(config.getAllFavouritesUrlBuilder().build(config.getMediaSetHi()));
		RequestProperties requestProperties = BBCIdUtils.getAuthorizationRequestProperties(context);
		
		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		request.setStorageHint(storageHint);
		request.setToken(createTryToken());
		// Sent as a GET with the same BBCIdUtils headers that the add and lookup feeds use.
		request.setMethod(new RequestMethod("GET", requestProperties));
		return request;
	}


	private void checkSignedIn() throws NotLoggedInException {
		if (!context.isSignedIn()) {
			throw new NotLoggedInException("User must be logged in to add a favourite");
		}
	}
}
