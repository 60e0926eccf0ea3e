/*
 * Turns a free-text query and a page number into a Nitro search URL, then loads that request and
 * maps it to search results. prepareRequest builds the Request and getModel later reads it. The
 * two share only the config access through mFeedContext and the transformer made in the
 * constructor. The transformer's getCachable turns a Request into a NitroProgrammeList, read
 * through a file-cached string provider that uses the Nitro request properties.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch.NitroSearchUtilsCompat;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroSearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Model loading class for Nitro search results. Retrieves a list of SearchResult objects, which is empty if no hits
 * were found.
 */
public class SearchFeedCompat extends ModelFeed<List<SearchResult>> {

	/**
	 * Kept so each request can read the Config for its storage hint; it is protected, so
	 * subclasses can reach it as well.
	 */
	protected FeedContext mFeedContext;
	private NitroProgrammeListTransformer mNitroProgrammeListTransformer;

	public SearchFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;

		final RequestProperties props = NitroUtils.getNitroRequestProperties();
		final CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(feedContext, true, props);
		mNitroProgrammeListTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	@NotNull
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		// The cast throws ClassCastException if the params are anything other than
		// SearchFeedParams.
		SearchFeedParams p = (SearchFeedParams) params;
		return prepareSearchRequest(p.query, p.page, p.storageHint);
	}

	@Override
	@NotNull
	public List<SearchResult> getModel(Request request) throws ModelProviderException {
		// The Cachable wraps the loaded list; only its mObject field is used here.
		Cachable<NitroProgrammeList> cachable = mNitroProgrammeListTransformer.getCachable(request);
		final NitroProgrammeList nitroProgrammeList = cachable.mObject;
		// hasItems is checked before mapping, so a response with no items yields a fresh empty
		// list.
		return nitroProgrammeList.hasItems() ? NitroSearchUtilsCompat.createCategorySearchResultList(nitroProgrammeList) : new ArrayList<SearchResult>();
	}

	private Request prepareSearchRequest(String query, int page, int storageHint) throws ModelProviderException {
		// API key, media set and URL builder all come from the one Config chosen by storageHint,
		// so they cannot mix storage sources.
		Config config = mFeedContext.getConfig(storageHint);
		String apiKey = config.getNitroApiKey();
		String mediaSet = config.getMediaSetHi();
		// The query is lowercased with the default locale, so "News" and "news" produce the same
		// URL; a null query reaches the URL builder as null.
		String lowerQuery = query != null ? query.toLowerCase() : query;
		NitroSearchUrlBuilder urlBuilder = config.getNitroSearchUrlBuilder();
		String url = urlBuilder.getSearchUrl(apiKey, page, mediaSet, lowerQuery);
		return createRequest(url, storageHint);
	}


}
