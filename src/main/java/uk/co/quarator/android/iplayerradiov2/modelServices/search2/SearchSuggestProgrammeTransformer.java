/*
 * Converts a search-suggest response body into a list of SearchSuggestProgramme objects. transform
 * parses the bytes into SearchResults, loads the current stations list from the stations feed, and
 * passes both to SearchSuggestProgrammeHelper. The stations feed is looked up once, in the
 * constructor, and reused for each call. Data errors while loading stations are rethrown as
 * SearchParseException, so a caller sees one failure type for both parsing and station loading.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.searchsuggest.service.SearchResults;
import uk.co.quarator.searchsuggest.service.JsonResultsParser;
import uk.co.quarator.searchsuggest.service.ResponseTransformer;
import uk.co.quarator.searchsuggest.service.SearchParseException;

public final class SearchSuggestProgrammeTransformer implements ResponseTransformer<List<SearchSuggestProgramme>> {
    private final StationsFeed stationsFeed;

    public SearchSuggestProgrammeTransformer(FeedManager feedManager) {
        // The cast relies on the feed manager returning a StationsFeed for this class key.
        stationsFeed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
    }

    @Override
    public List<SearchSuggestProgramme> transform(final byte[] transformData) throws SearchParseException {
        final JsonResultsParser parser = new JsonResultsParser();
        SearchResults searchResults = parser.parse(transformData);

        try {
            // Each transform prepares a fresh stations request with default params, so the
            // stations list is fetched again for each response.
            FeedRequest feedRequest = stationsFeed.prepareRequest(new FeedParams());
            return SearchSuggestProgrammeHelper.createResultsList(searchResults, stationsFeed.getModel(feedRequest));
        } catch (BaseDataException e) {
            // Rewrapping keeps the original data exception as the cause while fitting the
            // transformer's single checked exception.
            throw new SearchParseException("Exception combining SearchResults with StationList", e);
        }
    }
}
