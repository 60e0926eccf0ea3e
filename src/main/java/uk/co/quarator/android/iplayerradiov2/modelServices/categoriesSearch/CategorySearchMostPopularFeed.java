/*
 * Builds paged most-popular episode lists for a set of genres or a single format from the RMS
 * service rather than Nitro. prepareRequest picks a genre or format URL from the config's RMS
 * most-popular builder and attaches RMS API headers from RmsServices. getModel fetches through a
 * BlockingCache over a RawRmsProgrammeTransformer over a plain string provider.
 * RawRmsProgrammeUtil then turns the RawRmsProgramme into a Page of Programme, using the config
 * and the context's high pixel count flag.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeUtil;

/**
 * Feed class for retrieving the most popular episodes of either a genre or format
 *
 */
public final class CategorySearchMostPopularFeed extends AbstractModelFeed<Page<Programme>> {
	
	/**
	 * Typed for RawRmsProgramme, not NitroProgrammeList, so results from this feed take a
	 * different conversion path from the Nitro feeds.
	 */
	private CachableProvider<RawRmsProgramme> provider;
	protected FeedContext feedContext;
	
	public CategorySearchMostPopularFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		// No Nitro request properties are given to this string provider; request data instead goes
		// in the headers attached when each request is prepared.
		this.provider = new BlockingCache<RawRmsProgramme>(
				new RawRmsProgrammeTransformer(
						ProviderFactory.stringProvider(feedContext, true)
				)
		);
	}
	

	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws MessageDataException, UnavailableDataException {
		// Params that are not a CategorySearchFeedParams or a subclass of it make this cast throw
		// ClassCastException.
		CategorySearchFeedParams p = (CategorySearchFeedParams)feedParams;
		// A non-empty genre array selects the categories URL and format is ignored. Otherwise the
		// format URL is built, with format passed through unchecked.
		if (p.genres != null && p.genres.length > 0) {
			return prepareGenreRequest(p.genres, p.page, p.storageHint);
		} else {
			return prepareFormatRequest(p.format, p.page, p.storageHint);
		}
	}
	
	@Override
	public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
		// hasHighPixelCount and the config are read from the context on every call, so their
		// values at call time are what reach the page conversion.
		return RawRmsProgrammeUtil.createProgrammePageUsingConfig(provider.getCachable(request).value, feedContext.getConfig(), feedContext.hasHighPixelCount());
	}
	
	private FeedRequest prepareGenreRequest(String[] genres, int page, int storageHint) throws MessageDataException, UnavailableDataException {
		// Unlike the Nitro feeds, this builder takes no API key or media set, only the page and
		// the genres.
		final String url = feedContext.getConfig().getRmsCategoriesEpisodeSearchMostPopularUrlBuilder().forCategories(page, genres);
		// The RMS headers are rebuilt from the config for each request instead of being held by
		// the feed.
		return createRequestWithCustomHeaders(url, storageHint, RmsServices.getRmsApiRequestHeaders(feedContext.getConfig()));
	}

	private FeedRequest prepareFormatRequest(String format, int page, int storageHint) throws MessageDataException, UnavailableDataException {
		// Same shape as the genre path, using forFormat with the single format string.
		final String url = feedContext.getConfig().getRmsCategoriesEpisodeSearchMostPopularUrlBuilder().forFormat(page, format);
		return createRequestWithCustomHeaders(url, storageHint, RmsServices.getRmsApiRequestHeaders(feedContext.getConfig()));
	}
}
