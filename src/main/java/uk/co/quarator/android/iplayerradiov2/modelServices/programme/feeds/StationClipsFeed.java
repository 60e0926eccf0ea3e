/*
 * Fetches a page of clips for one station and converts them into a Page of Programme models.
 * prepareRequest builds a Nitro URL from the API key, the station id, the page number and the high
 * media set in Config. getModel passes the request to a NitroProgrammeListTransformer that sits
 * over a string provider built with the Nitro request properties, then converts the result through
 * ProgrammeFeedUtil.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;

public final class StationClipsFeed extends AbstractModelFeed<Page<Programme>> {


	/**
	 * Unlike in NitroProgrammeListFeed, this transformer is not wrapped in a BlockingCache, and
	 * getModel calls it directly.
	 */
	private final NitroProgrammeListTransformer nitroProgrammeListTransformer;
	private FeedContext feedContext;

	/**
	 * The page value is passed to the URL builder as given, with no bounds check here.
	 */
	public static class Params extends FeedParams {
		public String stationId;
		public int page;
	}

	public StationClipsFeed(final FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		CachableProvider<String> nitroProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		this.nitroProgrammeListTransformer = new NitroProgrammeListTransformer(nitroProvider);
	}

	@Override
	public Page<Programme> getModel(final FeedRequest request) throws BaseDataException {
		return ProgrammeFeedUtil.createProgrammeList(nitroProgrammeListTransformer.getCachable(request)
				.getValue(), feedContext.getConfig());
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams params) throws UnavailableDataException {
		// A ClassCastException is thrown here if the params are not this class's Params.
		final Params paramz = (Params) params;
		return prepareRequest(paramz.stationId, paramz.page, paramz.storageHint);
	}

	private FeedRequest prepareRequest(final String stationId, final int page, final int storageHint) throws UnavailableDataException {
		final Config config = feedContext.getConfig();
		final String nitroApiKey = config.getNitroApiKey();
		// The same high media set also goes into the version factory that ProgrammeFeedUtil builds
		// when the result is converted.
		final String mediaSet = config.getMediaSetHi();

		final String requestUrl = config.getStationClipsUrlBuilder().forStationMediaSet(nitroApiKey, stationId, page, mediaSet);

		return createRequest(requestUrl, storageHint);
	}
}
