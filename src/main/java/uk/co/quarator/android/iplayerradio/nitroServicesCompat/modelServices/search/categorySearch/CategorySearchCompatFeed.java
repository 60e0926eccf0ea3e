/*
 * Loads a page of category search results from Nitro. prepareRequest chooses a genre or a format
 * URL from the params. getModel loads that request through the transformer built in the
 * constructor and maps the programme list to SearchResult objects, returning an empty list when
 * there are no items. The API key, the high media set and the URL builder all come from the Config
 * for the request's storage hint. mFeedContext is protected, so the network subclass can build its
 * own URLs from the same config.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroCategorySearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class CategorySearchCompatFeed extends ModelFeed<List<SearchResult>> {

	protected FeedContext mFeedContext;
	private NitroProgrammeListTransformer mNitroProgrammeListTransformer;

	public CategorySearchCompatFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;

		final RequestProperties props = NitroUtils.getNitroRequestProperties();
		final CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(feedContext, true, props);
		mNitroProgrammeListTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	@NotNull
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		CategorySearchFeedParams p = (CategorySearchFeedParams) params;
		// Genres win when they are non-null and non-empty: genres {g1} gives a genre URL even if
		// format is also set, while null or {} gives a format URL with whatever format holds, null
		// included.
		return (p.genres != null && p.genres.length > 0) ? prepareGenreRequest(p.genres, p.page, p.storageHint) : prepareFormatRequest(p.format, p.page, p.storageHint);
	}

	@Override
	@NotNull
	public List<SearchResult> getModel(Request request) throws ModelProviderException {
		// Only mObject, the list held in the Cachable, is used.
		Cachable<NitroProgrammeList> cachable = mNitroProgrammeListTransformer.getCachable(request);
		final NitroProgrammeList nitroProgrammeList = cachable.mObject;
		// hasItems is tested here and again inside the mapper; either way, a list without items
		// produces an empty result list.
		return nitroProgrammeList.hasItems() ? NitroSearchUtilsCompat.createCategorySearchResultList(nitroProgrammeList) : new ArrayList<SearchResult>();
	}

	/**
	 * All genres go into one URL, and how they are combined is left to the URL builder.
	 */
	private Request prepareGenreRequest(String[] genres, int page, int storageHint) throws ModelProviderException {
		Config config = mFeedContext.getConfig(storageHint);
		String apiKey = config.getNitroApiKey();
		String mediaSet = config.getMediaSetHi();
		NitroCategorySearchUrlBuilder urlBuilder = config.getNitroCategoriesEpisodeSearchUrlBuilder();
		String url = urlBuilder.getCategorySearchByGenreUrl(apiKey, page, mediaSet, genres);
		return createRequest(url, storageHint);
	}

	/**
	 * Uses the same categories-episode URL builder as the genre path, but calls its format method
	 * with a single format id.
	 */
	private Request prepareFormatRequest(String format, int page, int storageHint) throws ModelProviderException {
		Config config = mFeedContext.getConfig(storageHint);
		String apiKey = config.getNitroApiKey();
		String mediaSet = config.getMediaSetHi();
		NitroCategorySearchUrlBuilder urlBuilder = config.getNitroCategoriesEpisodeSearchUrlBuilder();
		String url = urlBuilder.getCategorySearchByFormatUrl(apiKey, page, mediaSet, format);
		return createRequest(url, storageHint);
	}

}
