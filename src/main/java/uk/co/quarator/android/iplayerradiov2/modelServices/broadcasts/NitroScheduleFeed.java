/*
 * Fetches one page of a Nitro schedule for a station outlet, filtered by start and end times, and
 * returns the parsed NitroBroadcastsList without converting it. The provider chain matches the
 * now-next feed: a string provider with the Nitro request properties, then
 * NitroBroadcastTransformer, then a BlockingCache. Callers build parameters with
 * createRequestParams. prepareRequest turns them into a request URL, and getModel resolves that
 * request through the cache.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.PagedFeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class NitroScheduleFeed extends AbstractModelFeed<NitroBroadcastsList> {
	private CachableProvider<NitroBroadcastsList> provider;
	private FeedContext feedContext;

	public NitroScheduleFeed(final FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		final CachableProvider<String> stringProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		final CachableProvider<NitroBroadcastsList> objectProvider = new NitroBroadcastTransformer(stringProvider);
		this.provider = new BlockingCache<NitroBroadcastsList>(objectProvider);
	}

	@Override
	public NitroBroadcastsList getModel(final FeedRequest request) throws BaseDataException {
		// Returns the parsed response object itself; no conversion to BroadcastsList happens here.
		final Cachable<NitroBroadcastsList> cachable = provider.getCachable(request);
		return cachable.value;
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams feedParams) throws UnavailableDataException {
		// The cast requires NitroScheduleFeed.Params, which createRequestParams produces; page
		// comes from PagedFeedParams.
		final Params params = (Params) feedParams;
		return prepareRequest(feedParams.storageHint, params.page, params.stationOutletId, params.startFrom, params.startTo, params.endFrom);
	}

	public FeedRequest prepareRequest(final int storageHint, final int page, final String stationOutletId, final String startFrom, final String startTo, final String endFrom)
			throws UnavailableDataException {
		final Config config = feedContext.getConfig();
		final String apiKey = config.getNitroApiKey();
		// Every filter goes as a string straight to the schedules URL builder, together with the
		// API key from config. This class does not format or check the time values.
		return createRequest(config.getNitroSchedulesUrlBuilder().forSchedule(apiKey, page, stationOutletId, startFrom, startTo, endFrom), storageHint);
	}

	/**
	 * The argument order differs from prepareRequest: endFrom is second here but last there, so
	 * positional calls must be checked against each signature.
	 */
	public static FeedParams createRequestParams(final String stationOutletId, final String endFrom, final String startFrom, final String startTo, final int page) {
		final Params params = new Params();
		params.stationOutletId = stationOutletId;
		params.startFrom = startFrom;
		params.startTo = startTo;
		params.page = page;
		params.endFrom = endFrom;
		return params;
	}

	/**
	 * The fields are public and have no defaults, so any filter left unset is passed to the URL
	 * builder as null.
	 */
	public final static class Params extends PagedFeedParams {
		public String stationOutletId;
		public String startFrom;
		public String startTo;
		public String endFrom;
	}
}
