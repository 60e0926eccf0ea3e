/*
 * Fetches the most-popular listing for one station as a RawRmsProgramme. prepareRequest casts the
 * params to the nested Params and builds the URL from the config's station URL builder using page
 * and station id, with RMS API headers and the storage hint. getModel sends that request through a
 * RawRmsProgrammeTransformer and returns its value. The only differences from the cross-station
 * feed are the station id and how the string provider is obtained.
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

public final class RmsStationMostPopularFeed extends AbstractModelFeed<RawRmsProgramme> {

	private final RawRmsProgrammeTransformer rawRmsProgrammeTransformer;
	private FeedContext feedContext;

	public RmsStationMostPopularFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // Uses ProviderFactory.stringProvider with true, rather than the defaultStringProvider
        // used by the cross-station feed.
        CachableProvider<String> cachableProvider = ProviderFactory.stringProvider(feedContext, true);
        rawRmsProgrammeTransformer = new RawRmsProgrammeTransformer(cachableProvider);
	}

	@Override
	public RawRmsProgramme getModel(FeedRequest request) throws BaseDataException {
		return rawRmsProgrammeTransformer.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws MessageDataException, UnavailableDataException {
		// Params from any other class fail here with ClassCastException.
		Params rmsParams = (Params) params;
		return prepareRequest(rmsParams.stationId, rmsParams.page, rmsParams.storageHint);
	}

	private FeedRequest prepareRequest(final String stationId, final int page, final int storageHint) throws MessageDataException, UnavailableDataException {
		// The config is read on each request; the URL builder and the headers both come from this
		// one instance.
		Config config = feedContext.getConfig();
		// forNetwork takes the page first and the station id second, the reverse of
		// createRequestParams' argument order.
		return createRequestWithCustomHeaders(config.getRmsStationMostPopularUrlBuilder().forNetwork(page, stationId), storageHint,
				RmsServices.getRmsApiRequestHeaders(config));
	}


	/**
	 * stationId is stored without a null check, and storageHint keeps its FeedParams default.
	 */
	public static ModelFeed.FeedParams createRequestParams(final String stationId, final int page) {
	        Params params = new Params();
	        params.stationId = stationId;
	        params.page = page;
	        return params;
	}

	/**
	 * Holds the station id as a plain string, plus the inherited storageHint.
	 */
	public static class Params extends ModelFeed.FeedParams {
		public String stationId;
		public int page;
	}
}
