/*
 * Loads a favourite's thumbnail image from its URL through an image cachable. Unlike the other
 * favourites feeds, it checks no sign-in and sends no authorization headers. It passes only the
 * context's user agent, and FeedRequestFactory assembles the request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factories.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factories.FeedRequestFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ProgrammeImage;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.UrlUtils;

public final class FavouriteThumbnailFeed extends BaseFeed<ProgrammeImage> {

	private final Cachable<ProgrammeImage> bitmapProvider;
	private FeedContext feedContext;


	public FavouriteThumbnailFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		bitmapProvider = CachableFactory.createImageCachable(feedContext);
	}
	
	
	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws RequestException {
		FavouriteThumbnailFeed$Params params = (FavouriteThumbnailFeed$Params) feedParams;
		return prepareRequest(params.imageUrl, params.storageHint);
	}
	
	
	/**
	 * Can be called directly with a path, which skips the params cast.
	 */
	public FeedRequest prepareRequest(String imagePath, int storageHint) throws RequestException {
		URL url = UrlUtils.toUrl(imagePath);
		// The user agent is the only context detail passed to the request factory.
		String userAgent = feedContext.getUserAgent();
		return FeedRequestFactory.createRequest(url, storageHint, userAgent, createTryToken());
	}

	@Override
	public ProgrammeImage getModel(FeedRequest request) throws FeedLoadException {
		// Returns the value the image cachable yields for this request, with no further check.
		return bitmapProvider.getCachable(request).value;
	}

}
