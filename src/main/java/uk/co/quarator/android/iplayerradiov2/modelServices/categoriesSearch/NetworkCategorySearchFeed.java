/*
 * Builds paged episode lists for a set of genres or a single format, limited to one station, from
 * the Nitro service. prepareRequest requires a NetworkCategorySearchFeedParams and passes its
 * stationId, page and genre or format into the config's network category URL builder. getModel
 * resolves the resulting FeedRequest through a BlockingCache over a NitroProgrammeListTransformer
 * over a string provider with Nitro request properties. ProgrammeFeedUtil converts the parsed list
 * into a Page of Programme objects.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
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
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.ProgrammeFeedUtil;

/**
 * Feed class for retrieving the episodes of either a genre or format, restricted to a single network (station).
 *
 */
public final class NetworkCategorySearchFeed extends AbstractModelFeed<Page<Programme>> {
	
	/**
	 * Set once in the constructor, so all requests from one feed instance share the same cache.
	 */
	private CachableProvider<NitroProgrammeList> provider;
	protected FeedContext feedContext;
	
	public NetworkCategorySearchFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		this.provider = new BlockingCache<NitroProgrammeList>(
				new NitroProgrammeListTransformer(
						ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties())
				)
		);
	}
	
	@Override
	public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
		// Only the value of the cachable is read, and the config used for conversion is fetched
		// from the context at call time.
		NitroProgrammeList nitroProgrammeList = provider.getCachable(request).value;
		return ProgrammeFeedUtil.createProgrammeList(nitroProgrammeList, feedContext.getConfig());
	}
	
	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws UnavailableDataException {
		// Narrower than the other feeds: a plain CategorySearchFeedParams is not a
		// NetworkCategorySearchFeedParams, so passing one here throws ClassCastException.
		NetworkCategorySearchFeedParams p = (NetworkCategorySearchFeedParams)feedParams;
		// A non-empty genre array selects the genre URL; a null or empty one falls back to format.
		// stationId is passed to both branches without a null check.
		if (p.genres != null && p.genres.length > 0) {
			return prepareGenreRequest(p.genres, p.page, p.storageHint, p.stationId);
		} else {
			return prepareFormatRequest(p.format, p.page, p.storageHint, p.stationId);
		}
	}
	
	private FeedRequest prepareGenreRequest(String[] genres, int page, int storageHint, String stationId) throws UnavailableDataException {
		final Config localConfig = feedContext.getConfig();
		final String apiKey = localConfig.getNitroApiKey();
		final String mediaSetHi = localConfig.getMediaSetHi();
		// The station goes to the builder along with the genres, so it becomes part of the URL and
		// the cache lookup.
		final String url = localConfig.getNitroNetworkCategorySearchUrlBuilder().buildGenreStationPageUrl(apiKey, page, mediaSetHi, genres, stationId);
		return createRequest(url, storageHint);
	}

	private FeedRequest prepareFormatRequest(String format, int page, int storageHint, String stationId) throws UnavailableDataException {
		final Config localConfig = feedContext.getConfig();
		final String apiKey = localConfig.getNitroApiKey();
		final String mediaSetHi = localConfig.getMediaSetHi();
		// Mirrors the genre path, but hands the single format string and the station to
		// buildFormatStationPageUrl.
		final String url = localConfig.getNitroNetworkCategorySearchUrlBuilder().buildFormatStationPageUrl(apiKey, page, mediaSetHi, format, stationId);
		return createRequest(url, storageHint);
	}
}
