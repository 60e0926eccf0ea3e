/*
 * Loads follow thumbnail images as bitmaps. A Params carries the image url, and prepareRequest
 * turns it into an indexed request sized by the context. getModel fetches the bitmap through a
 * provider made from the same context and unwraps its value. FollowsServiceImpl gets this feed
 * from the FeedManager and runs it through a model loader.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.IndexedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;

/**
 * Retrieves the thumbnail image for the 'follows' section of MyRadio.
 */
public final class FollowsThumbnailFeed extends AbstractModelFeed<BitmapHolder> {
	private FeedContext feedContext;
    /**
     * Built once per feed in the constructor; every getModel call goes through it.
     */
    private final CachableProvider<BitmapHolder> bitmapProvider;

	public FollowsThumbnailFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		bitmapProvider = ProviderFactory.bitmapProvider(feedContext);
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams p) throws UnavailableDataException {
		Params params = (Params) p;
		// storageHint comes from the base params; FollowsServiceImpl sets only imageUrl.
		return prepareRequest(params.imageUrl, params.storageHint);
	}

	/**
	 * The url is turned into an indexed request with the context's max thumbnail image size and a new try token
	 * for each call.
	 */
	public FeedRequest prepareRequest(String url, int storageHint) throws UnavailableDataException {
		return IndexedRequest.create(UrlUtils.toUrl(url), storageHint, feedContext.getMaxThumbnailImageSize(), createTryToken());
	}

	@Override
	public BitmapHolder getModel(FeedRequest feedRequest) throws BaseDataException {
		return bitmapProvider.getCachable(feedRequest).value;
	}

	public static class Params extends ModelFeed.FeedParams {
		/**
		 * Public and mutable, so it is set after construction; UrlUtils.toUrl converts it when the
		 * request is prepared.
		 */
		public String imageUrl;
	}

}
