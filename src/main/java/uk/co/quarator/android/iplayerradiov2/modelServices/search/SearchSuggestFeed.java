/*
 * Turns a search query into an array of programme ids. prepareRequest builds the suggestion URL
 * from the config's URL builder using the lower-cased query. getModel loads that request through a
 * string cachable wrapped in SearchSuggestListTransformer and returns the ids from the parsed
 * results.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factories.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class SearchSuggestFeed extends BaseFeed<ProgrammeId[]> {
    protected FeedContext feedContext;
    private SearchSuggestListTransformer searchSuggestListTransformer;

    public SearchSuggestFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // The string cachable is built with the Nitro request properties; the transformer parses
        // whatever it loads.
        Cachable<String> searchSuggestStringCachable = CachableFactory.createStringCachable(feedContext, true, NitroUtils.getNitroRequestProperties());
        searchSuggestListTransformer = new SearchSuggestListTransformer(searchSuggestStringCachable);
    }

    @Override
    public FeedRequest prepareRequest(FeedParams feedParams) throws RequestException {
        // Params must be SearchSuggestFeedParams; any other FeedParams type fails this cast with
        // ClassCastException.
        SearchSuggestFeedParams serialFeedParams = (SearchSuggestFeedParams) feedParams;
        return prepareSearchRequest(serialFeedParams.query, serialFeedParams.storageHint);
    }

    @Override
    public ProgrammeId[] getModel(FeedRequest request) throws FeedLoadException {
        // The transformer's result object is cast to SearchSuggestResults before its ids are read.
        SearchSuggestResults resultsModel = (SearchSuggestResults) searchSuggestListTransformer.getCachable(request).result;
        return resultsModel.getPids();
    }

    private FeedRequest prepareSearchRequest(String searchQuery, int storageHint) throws RequestException {
        Config modelConfig = feedContext.getConfig();

        // A null query reaches the URL builder unchanged; otherwise lower-casing makes "Jazz" and
        // "jazz" build the same URL.
        if(searchQuery != null)
            searchQuery = searchQuery.toLowerCase();
        String searchUrl = modelConfig.getSearchSuggestUrlBuilder().build(searchQuery);
        // storageHint comes from the base FeedParams and is passed straight to createRequest.
        return createRequest(searchUrl, storageHint);
    }
}
