/*
 * Fetches the cross-station most-popular listing as a RawRmsProgramme. prepareRequest casts the
 * params to the nested Params and builds the URL from the config's pan-station URL builder, using
 * page as the offset. The RMS API headers and the storage hint from the same config go into that
 * request as well. getModel passes the request to a RawRmsProgrammeTransformer that wraps the
 * default string provider and returns the transformed value.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeTransformer;

public final class RmsPanStationMostPopularFeed extends AbstractModelFeed<RawRmsProgramme> {

	/**
	 * Created once in the constructor around a string provider, so all getModel calls share it.
	 */
	private final RawRmsProgrammeTransformer rawRmsProgrammeTransformer;
	private FeedContext feedContext;

	public RmsPanStationMostPopularFeed(FeedContext feedContext) {
	        super(feedContext);
	        this.feedContext = feedContext;
	        CachableProvider<String> cachableProvider = ProviderFactory.defaultStringProvider(feedContext);
	        rawRmsProgrammeTransformer = new RawRmsProgrammeTransformer(cachableProvider);
    }

	@Override
	public RawRmsProgramme getModel(FeedRequest request) throws BaseDataException {
        return rawRmsProgrammeTransformer.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws MessageDataException, UnavailableDataException {
		// Any FeedParams that is not this class's Params fails here with ClassCastException.
		Params rmsParams = (Params) params;
		return prepareRequest(rmsParams.page, rmsParams.storageHint);
	}

	private FeedRequest prepareRequest(final int page, final int storageHint) throws MessageDataException, UnavailableDataException {
		// Config is fetched from the context on each request, and both the URL and the headers
		// come from that one instance.
		Config config = feedContext.getConfig();
		// The page number is handed to forOffset unchanged; whatever offset arithmetic exists
		// lives in the URL builder.
		return createRequestWithCustomHeaders(config.getRmsPanStationMostPopularUrlBuilder().forOffset(page), storageHint,
				RmsServices.getRmsApiRequestHeaders(config));
	}


	/**
	 * storageHint is left at its ModelFeed.FeedParams default; callers wanting other storage behaviour set
	 * it on the returned object.
	 */
	public static ModelFeed.FeedParams createRequestParams(final int page) {
	        Params params = new Params();
	        params.page = page;
	        return params;
	}

	/**
	 * Carries only the page, plus the storageHint it inherits from FeedParams.
	 */
	public static class Params extends ModelFeed.FeedParams {
		public int page;
	}
}
