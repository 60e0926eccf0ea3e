/*
 * Fetches a programme thumbnail bitmap from a template image URL. prepareRequest picks a size from
 * Config according to the device's pixel count, fills that size into the template with a
 * RecipeUrlResolver and wraps the resulting URL in a FeedRequest. getModel then hands that request
 * to the refreshable bitmap provider made in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class NitroProgrammeThumbnailImageFeed extends AbstractModelFeed<BitmapHolder> {

	private final FeedContext mFeedContext;
	private final CachableProvider<BitmapHolder> mProvider;

	public NitroProgrammeThumbnailImageFeed(final FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		mProvider = ProviderFactory.refreshableBitmapProvider(feedContext);
	}

	@Override
	public BitmapHolder getModel(final FeedRequest request) throws BaseDataException {
		return mProvider.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams params) throws UnavailableDataException {
		// The cast is to NitroImageFeedParams, not ProgrammeImageFeedParams, so params of any
		// other type throw ClassCastException here.
		final NitroImageFeedParams paramz = (NitroImageFeedParams) params;
		return prepareRequest(paramz.storageHint, paramz.templateImageUrl);
	}

	/**
	 * Public so that a caller that already holds a storage hint and a template URL can skip
	 * building a params object.
	 */
	public FeedRequest prepareRequest(final int storageHint, final String templateImageUrl) throws UnavailableDataException {
		final Config config = mFeedContext.getConfig();
		// The high size is chosen only when hasHighPixelCount is true, otherwise the low size, so
		// the same template can give two different request URLs.
		final String size = mFeedContext.hasHighPixelCount() ? config.getThumbnailImageSizeHi() : config.getThumbnailImageSizeLo();

		// A new resolver is made on each call because it is bound to the single template passed
		// in.
		final RecipeUrlResolver urlResolver = new RecipeUrlResolver(templateImageUrl);
		final String requestUrl = urlResolver.resolve(size);

		return createRequest(requestUrl, storageHint);
	}
}
