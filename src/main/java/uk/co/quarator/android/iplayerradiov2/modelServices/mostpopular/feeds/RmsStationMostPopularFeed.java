package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.providers.CachableProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedConfigException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedRequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedModelException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeTransformer;

/**
 * Fetches one page of a single station's most-popular list as a RawRmsProgramme.
 */
public final class RmsStationMostPopularFeed extends BaseFeed<RawRmsProgramme> {

	private final RawRmsProgrammeTransformer rawRmsProgrammeTransformer;
	private FeedContext feedContext;

	public RmsStationMostPopularFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // Unlike the pan-station feed, this uses createProvider with true rather than the default
        // provider.
        CachableProvider<String> cachableProvider = CachableProviderFactory.createProvider(feedContext, true);
        rawRmsProgrammeTransformer = new RawRmsProgrammeTransformer(cachableProvider);
	}

	@Override
	public RawRmsProgramme getModel(FeedRequest request) throws FeedModelException {
		return rawRmsProgrammeTransformer.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(Feed.Params params) throws FeedConfigException, FeedRequestException {
		// Throws ClassCastException for params not built by createRequestParams.
		Params rmsParams = (Params) params;
		return prepareRequest(rmsParams.stationId, rmsParams.page, rmsParams.storageHint);
	}

	private FeedRequest prepareRequest(final String stationId, final int page, final int storageHint) throws FeedConfigException, FeedRequestException {
		Config config = feedContext.getConfig();
		// The URL builder takes page first and station id second, the reverse of
		// createRequestParams' argument order.
		return createRequestWithCustomHeaders(config.getRmsStationMostPopularUrlBuilder().build(page, stationId), storageHint,
				RmsServices.getRmsApiRequestHeaders(config));
	}


	/**
	 * The station id is kept as a plain string here; conversion from StationId happens in
	 * StationMostPopularFeed.
	 */
	public static Feed.Params createRequestParams(final String stationId, final int page) {
	        Params params = new Params();
	        params.stationId = stationId;
	        params.page = page;
	        return params;
	}

	public static class Params extends Feed.Params {
		public String stationId;
		public int page;
	}
}
