/*
 * Fetches the most-popular programme list for one station from the Nitro service and leaves it as
 * a raw NitroProgrammeList, with no conversion to app models. createRequestParams wraps a station
 * id in Params. prepareRequest combines that id with the Nitro API key and the context's region
 * through the config's most-popular URL builder. getModel passes the resulting request to a
 * NitroProgrammeListTransformer, which reads the response string and parses it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.d.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.FeedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class RawNitroMostPopularFeed extends Feed<NitroProgrammeList> {

	private final FeedContext mContext;
	private final NitroProgrammeListTransformer mTransformer;

	public RawNitroMostPopularFeed(final FeedContext context) {
		super(context);

		mContext = context;

		// Each feed instance creates its own string provider with the Nitro request properties and
		// wraps it in the transformer.
		final DataProvider<String> stringProvider = ProviderFactory.createProvider(context, true, NitroUtils.getNitroRequestProperties());
		mTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	public NitroProgrammeList getModel(FeedRequest feedRequest) throws FeedException {
		return mTransformer.getCachable(feedRequest).getData();
	}

	@Override
	public FeedRequest prepareRequest(FeedParams feedParameters) throws RequestException {
		// The cast needs the Params built by createRequestParams; a plain FeedParams throws
		// ClassCastException.
		Params rnpParams = (Params) feedParameters;
		final int storageHint = rnpParams.storageHint;

		final Config config = mContext.getConfig();
		final String region  = mContext.getRegion();

		// The builder takes its arguments in the order station id, API key, region, unlike the
		// pan-station builder, which takes only the key and the region.
		final String url = config.getMostPopularUrlBuilder().build(rnpParams.stationId, config.getNitroApiKey(), region);
		return createRequest(url, storageHint);

	}

	public static FeedParams createRequestParams(String stationId) {
		final Params params = new Params();
		params.stationId = stationId;

		return params;
	}

	public static class Params extends FeedParams {
		public String stationId;
	}
}
