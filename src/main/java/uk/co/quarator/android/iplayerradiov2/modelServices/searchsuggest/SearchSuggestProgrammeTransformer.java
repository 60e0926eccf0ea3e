/*
 * Acts as the search service's response transformer. It parses raw suggestion bytes as JSON and
 * then pairs each result with its station. Each transform call first parses, then requests the
 * stations model from the stations feed with default params, and hands both to the helper.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.searchsuggest.service.JsonResultsParser;
import uk.co.quarator.searchsuggest.service.ResponseTransformer;
import uk.co.quarator.searchsuggest.service.SearchParseException;
import uk.co.quarator.searchsuggest.service.SearchResults;

public final class SearchSuggestProgrammeTransformer implements ResponseTransformer<List<SearchSuggestProgramme>> {

    private final StationsFeed stationsFeed;

    public SearchSuggestProgrammeTransformer(FeedManager feedManager) {
        // Takes the stations feed from the feed manager once, keyed by its class; the cast expects
        // that lookup to return a StationsFeed.
        stationsFeed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
    }

    @Override
    public List<SearchSuggestProgramme> transform(byte[] content) throws SearchParseException {
        // A parse failure throws SearchParseException here, before any stations request is made.
        SearchResults rawResults = new JsonResultsParser().parse(content);
        //Combine SearchResult and StationList
        try {
            FeedRequest feedRequest = stationsFeed.prepareRequest(new ModelFeed.FeedParams());
            return SearchSuggestProgrammeHelper.createResultsList(rawResults, stationsFeed.getModel(feedRequest));
        } catch (BaseDataException e) {
            // Data-layer failures while loading stations are rethrown as SearchParseException, so
            // callers handle a single exception type for the whole transform.
            throw new SearchParseException("Exception combining SearchResults with StationList", e);
        }
    }

}
