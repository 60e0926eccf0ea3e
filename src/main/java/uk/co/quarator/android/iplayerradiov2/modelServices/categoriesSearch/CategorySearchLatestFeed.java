/*
 * Builds paged lists of the latest episodes for a set of genres or a single format from the Nitro
 * service. prepareRequest casts the params to CategorySearchFeedParams and builds the URL with the
 * config's latest-episodes URL builder, passing along the storage hint. getModel sends the
 * resulting FeedRequest through a BlockingCache wrapping a NitroProgrammeListTransformer and a
 * string provider with Nitro request properties. ProgrammeFeedUtil converts the parsed list into a
 * Page of Programme objects using the current config.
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
 * Feed class for retrieving the latest episodes of either a genre or format.
 *
 */
public final class CategorySearchLatestFeed extends AbstractModelFeed<Page<Programme>> {
	
	/**
	 * Created once per feed instance, so every request this feed serves shares one cache.
	 */
	private CachableProvider<NitroProgrammeList> provider;
	protected FeedContext feedContext;
	
	public CategorySearchLatestFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		this.provider = new BlockingCache<NitroProgrammeList>(
				new NitroProgrammeListTransformer(
						ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties())
				)
		);
	}
	

	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws UnavailableDataException {
		// Throws ClassCastException for params that are not a CategorySearchFeedParams or a
		// subclass of it; subclass extras such as stationId are not used.
		CategorySearchFeedParams p = (CategorySearchFeedParams)feedParams;
		// Genres take priority whenever the array has at least one entry. For null or empty genres
		// the format branch runs, even if format is also null.
		if (p.genres != null && p.genres.length > 0) {
			return prepareGenreRequest(p.genres, p.page, p.storageHint);
		} else {
			return prepareFormatRequest(p.format, p.page, p.storageHint);
		}
	}
	
	@Override
	public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
		// The request is expected to be one built by prepareRequest; only the value of the
		// cachable is read.
		NitroProgrammeList nitroProgrammeList = provider.getCachable(request).value;
		return ProgrammeFeedUtil.createProgrammeList(nitroProgrammeList, feedContext.getConfig());
	}
	
	private FeedRequest prepareGenreRequest(String[] genres, int page, int storageHint) throws UnavailableDataException {
		final Config localConfig = feedContext.getConfig();
		final String apiKey = localConfig.getNitroApiKey();
		final String mediaSetHi = localConfig.getMediaSetHi();
		// The key, media set and URL builder all come from a freshly fetched config on each
		// request.
		final String url = localConfig.getNitroCategoriesEpisodeSearchLatestUrlBuilder().buildGenreListPageUrl(apiKey, page, mediaSetHi, genres);
		return createRequest(url, storageHint);
	}

	private FeedRequest prepareFormatRequest(String format, int page, int storageHint) throws UnavailableDataException {
		final Config localConfig = feedContext.getConfig();
		final String apiKey = localConfig.getNitroApiKey();
		final String mediaSetHi = localConfig.getMediaSetHi();
		// Mirrors the genre path, but buildFormatListPageUrl receives the single format string.
		final String url = localConfig.getNitroCategoriesEpisodeSearchLatestUrlBuilder().buildFormatListPageUrl(apiKey, page, mediaSetHi, format);
		return createRequest(url, storageHint);
	}
}
