/*
 * Fetches the now-and-next broadcasts for a station outlet and returns them as a BroadcastsList
 * stamped with a validity date. The raw text comes from a string provider built with the Nitro
 * request properties. NitroBroadcastTransformer parses it, and a BlockingCache wraps the result.
 * prepareRequest must be called before getModel, because prepareRequest stores the validity date
 * in a field that getModel then reads.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class NitroNowNextFeed extends AbstractModelFeed<BroadcastsList> {
	private CachableProvider<NitroBroadcastsList> provider;
	private FeedContext feedContext;
	/**
	 * Set by each prepareRequest and read by the next getModel; the instance holds only one value
	 * at a time.
	 */
	private Date validDate;

	public NitroNowNextFeed(final FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		final CachableProvider<String> stringProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		final CachableProvider<NitroBroadcastsList> objectProvider = new NitroBroadcastTransformer(stringProvider);
		this.provider = new BlockingCache<NitroBroadcastsList>(objectProvider);
	}

	@Override
	public BroadcastsList getModel(final FeedRequest request) throws BaseDataException {
		final Cachable<NitroBroadcastsList> cachable = provider.getCachable(request);
		final NitroBroadcastsList broadCastsList = cachable.value;
		// The list gets the stored validity date, not one taken from the response.
		return NitroBroadcastUtils.createBroadcastsListWithValidity(validDate, broadCastsList);
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams feedParams) throws UnavailableDataException {
		// Callers must pass NitroNowNextFeed.Params; any other FeedParams subtype fails the cast
		// with ClassCastException.
		final Params params = (Params) feedParams;
		return prepareRequest(feedParams.storageHint, params.stationId, params.endFrom, params.validDate);
	}

	public FeedRequest prepareRequest(final int storageHint, final StationOutletId stationId, final String endFrom, final Date validDate) throws UnavailableDataException {
		this.validDate = validDate;
		final Config config = feedContext.getConfig();
		final String apiKey = config.getNitroApiKey();
		// The URL is built from the configured Nitro API key, the outlet id and endFrom.
		// storageHint is passed to createRequest unchanged.
		return createRequest(config.getNitroNowAndNextUrlBuilder().buildStationOutletUrl(apiKey, stationId, endFrom), storageHint);
	}

	public static class Params extends FeedParams {
		public Date validDate;
		/**
		 * Defaults to the NULL outlet id rather than null when the caller sets none.
		 */
		public StationOutletId stationId = StationOutletId.NULL;
		public String endFrom;
	}
}
