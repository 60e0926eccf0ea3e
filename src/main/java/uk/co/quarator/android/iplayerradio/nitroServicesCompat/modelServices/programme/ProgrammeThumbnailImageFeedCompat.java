/*
 * Resolves a programme thumbnail bitmap. prepareRequest reads the image URL pattern from
 * ProgrammeImageFeedCompatParams and throws NotFoundException when the pattern is missing. It
 * takes the thumbnail size recipe for high or low pixel count devices from the config for the
 * storage hint, and builds the URL with NitroProgrammeImageUrlBuilder. getModel passes the
 * resulting request to a file-cached bitmap provider created in the constructor and returns its
 * bitmap. The flow matches ProgrammeImageFeedCompat except for which size recipe it reads from the
 * config.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroProgrammeImageUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Loads a programme's thumbnail bitmap from its image URL pattern,
 * using the thumbnail size recipe from the config.
 */
public class ProgrammeThumbnailImageFeedCompat extends ModelFeed<BitmapHolder> {

	private final FeedContext mFeedContext;
	private final CachableProvider<BitmapHolder> mProvider;

	public ProgrammeThumbnailImageFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		
	    mProvider = CommonProviders.createFileCachedBitmapProvider(mFeedContext);
	}

	@Override
	@NotNull
	public BitmapHolder getModel(Request request) throws ModelProviderException {
		return  mProvider.getCachable(request).mObject;
	}

	@Override
	@NotNull
	public Request prepareRequest(Params params) throws ModelProviderException {
		// Params of any other type fail the cast with ClassCastException, so callers must build a
		// ProgrammeImageFeedCompatParams.
		ProgrammeImageFeedCompatParams p = (ProgrammeImageFeedCompatParams)params;
		return prepareRequest(p.storageHint, p.imageUrlBase);
	}
	
	/**
	 * This overload can also be called directly with a storage hint and a pattern, without a
	 * params object. A null pattern throws NotFoundException before the config is read.
	 */
	@NotNull
	public Request prepareRequest(int storageHint, String urlPattern) throws ModelProviderException {
		if (urlPattern == null) {
			throw new NotFoundException();
		}
		final Config config = mFeedContext.getConfig(storageHint);
		String recipe;
		// Devices with a high pixel count get the Hi thumbnail recipe and all others get the Lo
		// one. Both recipes come from the config chosen by the storage hint.
		if (mFeedContext.hasHighPixelCount()) {
			recipe = config.getThumbnailImageSizeHi();
		} else {
			recipe = config.getThumbnailImageSizeLo();
		}
		final NitroProgrammeImageUrlBuilder urlBuilder = new NitroProgrammeImageUrlBuilder(urlPattern);
		String url = urlBuilder.getProgrammeImageUrl(recipe);
		return createRequest(url, storageHint);
	}
}
