/*
 * Loads one page of the most popular programmes across stations as a NitroProgrammeList. A caller
 * packs a page number with createRequestParams. prepareRequest turns it into a FeedRequest whose
 * URL comes from the config's pan-station most-popular URL builder. getModel then resolves that
 * request through a NitroProgrammeListTransformer, which is built over a string CachableProvider.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroPanStationMostPopularFeed extends BaseFeed<NitroProgrammeList> {

	private NitroProgrammeListTransformer nitroTransformer;
	private FeedContext feedContext;

	public NitroPanStationMostPopularFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		
		// Each feed instance builds its own string provider from its context and the NitroUtils
		// request properties, and every getModel call reuses it through the transformer.
		final CachableProvider<String> nitroCache = CachableFactory.createStringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		nitroTransformer = new NitroProgrammeListTransformer(nitroCache);
	}

	@Override
	public NitroProgrammeList getModel(final FeedRequest request) throws FeedLoadException {
		return nitroTransformer.getCachable(request).value;
	}
	
	@Override
	public FeedRequest prepareRequest(final FeedParams feedParams) throws RequestException {
		// Only this class's Params is accepted; any other FeedParams subtype fails here with a
		// ClassCastException.
		final Params params = (Params) feedParams;
		return prepareRequest(params.page, params.storageHint);
	}
	
	private FeedRequest prepareRequest(final int page, final int storageHint) throws RequestException {
		final Config config = feedContext.getConfig();
		final String nitroApiKey = config.getNitroApiKey();
		final String mediaSetHi = config.getMediaSetHi();
		// The URL is built from the configured Nitro API key, the requested page and the high
		// media set, while storageHint passes through to the base request unchanged.
		return createRequest(config.getPanStationMostPopularUrlBuilder().buildUrl(nitroApiKey, page, mediaSetHi), storageHint);
	}

	/**
	 * Sets only page, so storageHint keeps whatever default FeedParams gives it unless the caller
	 * sets it afterwards.
	 */
	public static FeedParams createRequestParams(int page) {
		final Params params = new Params();
		params.page = page;
		return params;
	}

	public static class Params extends FeedParams {

		public int page;
	}
}
