/*
 * Fetches one most-popular programme list that is not tied to a station from the Nitro service, as
 * a raw NitroProgrammeList. Unlike the per-station feed it needs no station id: prepareRequest
 * builds the URL from the Nitro API key and the context's region alone. getModel passes the
 * request to a NitroProgrammeListTransformer, which reads the response string and parses it.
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

public class RawNitroPanStationMostPopularFeed extends Feed<NitroProgrammeList> {

	private final FeedContext mContext;
	private final NitroProgrammeListTransformer mTransformer;

	public RawNitroPanStationMostPopularFeed(final FeedContext context) {
		super(context);
		mContext = context;

		final DataProvider<String> stringProvider = ProviderFactory.createProvider(context, true, NitroUtils.getNitroRequestProperties());
		mTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	public NitroProgrammeList getModel(final FeedRequest feedRequest) throws FeedException {
		return mTransformer.getCachable(feedRequest).getData();
	}

	@Override
	public FeedRequest prepareRequest(FeedParams feedParameters) throws RequestException { 
		// Only the storage hint is read from the parameters, so any FeedParams instance works
		// here, including the bare one from createRequestParams.
		final int storageHint = feedParameters.storageHint;
		final Config config = mContext.getConfig();
		final String region  = mContext.getRegion();

		final String url = config.getPanStationMostPopularUrlBuilder().build(config.getNitroApiKey(), region);
		return createRequest(url, storageHint);
	}

	/**
	 * Returns a plain FeedParams with its default fields; any other storage hint has to be set on
	 * the returned object by the caller.
	 */
	public static FeedParams createRequestParams() {
		FeedParams params = new FeedParams();
		return params;
	}
}
