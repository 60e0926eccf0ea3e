/*
 * Turns a programme image URL pattern into a cached bitmap. prepareRequest casts the generic
 * params to ProgrammeImageFeedCompatParams and rejects a missing pattern with NotFoundException.
 * It then reads the config for the storage hint and picks the Hi or Lo image size recipe by the
 * device's pixel count. NitroProgrammeImageUrlBuilder fills the pattern with that recipe to form
 * the request URL. getModel passes the request to a file-cached bitmap provider, built once in the
 * constructor, and returns the bitmap it holds.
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

public class ProgrammeImageFeedCompat extends ModelFeed<BitmapHolder> {

	private final FeedContext mFeedContext;
	private final CachableProvider<BitmapHolder> mProvider;

	public ProgrammeImageFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		// One provider serves every getModel call on this feed instance, so all image requests
		// share its file cache.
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
		// Any Params type other than ProgrammeImageFeedCompatParams fails here with
		// ClassCastException.
		ProgrammeImageFeedCompatParams p = (ProgrammeImageFeedCompatParams)params;
		return prepareRequest(p.storageHint, p.imageUrlBase);
	}

	@NotNull
	private Request prepareRequest(int storageHint, String urlPattern) throws ModelProviderException {
		if (urlPattern == null) {
			throw new NotFoundException();
		}
		final Config config = mFeedContext.getConfig(storageHint);
		String recipe;
		if (mFeedContext.hasHighPixelCount()) {
			recipe = config.getImageSizeHi();
		} else {
			recipe = config.getImageSizeLo();
		}
		final NitroProgrammeImageUrlBuilder urlBuilder = new NitroProgrammeImageUrlBuilder(urlPattern);
		String url = urlBuilder.getProgrammeImageUrl(recipe);
		return createRequest(url, storageHint);
	}


}
