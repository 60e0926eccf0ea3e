/*
 * Loads a programme thumbnail as a ProgrammeImage. prepareRequest picks the high or low thumbnail
 * size from the config, depending on whether the context reports high resolution. It builds the
 * image URL from that size and the image pid. getModel then resolves the request through an image
 * CachableProvider created for this feed.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.net.ProgrammeImage;

public final class ProgrammeThumbnailImageFeed extends BaseFeed<ProgrammeImage> {

	private final FeedContext mFeedContext;
	private final CachableProvider<ProgrammeImage> mProvider;
	
	public ProgrammeThumbnailImageFeed(final FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		mProvider = CachableFactory.createImageProvider(feedContext);
	}
	
	@Override
	public ProgrammeImage getModel(final FeedRequest request) throws FeedLoadException {
		final CachableProvider<ProgrammeImage> cachableProvider = mProvider;
		return cachableProvider.getCachable(request).value;
	}
	
	@Override
	public FeedRequest prepareRequest(final FeedParams feedParams) throws RequestException {
		// Expects ProgrammeImageFeedParams; any other FeedParams subtype throws ClassCastException
		// here.
		final ProgrammeImageFeedParams params = (ProgrammeImageFeedParams) feedParams;
		return prepareRequest(params.storageHint, params.imagePid);
	}

	/**
	 * Public, so callers can prepare a request without building a params object; storageHint comes
	 * first here, while the URL builder takes the pid last.
	 */
	public FeedRequest prepareRequest(final int storageHint, final String imagePid) throws RequestException {
		final Config config = mFeedContext.getConfig();
		final boolean highDef = mFeedContext.isHighResolution();
		// A high-resolution context uses getThumbnailImageSizeHi, otherwise
		// getThumbnailImageSizeLo, so the same pid yields two different URLs.
		final String imageSize = (highDef) ? config.getThumbnailImageSizeHi() : config.getThumbnailImageSizeLo();
		final FeedRequest feedRequest = createRequest(config.getProgrammeImageUrlBuilder().buildUrl(imageSize, imagePid), storageHint);
		return feedRequest;
	}
}
