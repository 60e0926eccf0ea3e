package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.searchsuggest.service.SearchResults;
import uk.co.quarator.searchsuggest.service.SearchResultsParser;
import uk.co.quarator.searchsuggest.service.Transformer;
import uk.co.quarator.searchsuggest.service.TransformException;

/**
 * Turns raw search-suggest response bytes into programmes with their stations resolved against the
 * stations feed.
 */
public final class SearchSuggestProgrammeTransformer implements Transformer<List<SearchSuggestProgramme>> {
    private final StationsFeed stationsFeed;

    public SearchSuggestProgrammeTransformer(FeedManager feedManager) {
        stationsFeed = feedManager.getFeed(StationsFeed.class);
    }

    @Override
    public List<SearchSuggestProgramme> transform(final byte[] transformData) throws TransformException {
        final SearchResultsParser parser = new SearchResultsParser();
        SearchResults searchResults = parser.parse(transformData);

        try {
            FeedRequest feedRequest = stationsFeed.prepareRequest(new FeedParams());
            return SearchSuggestProgrammeHelper.createResultsList(searchResults, stationsFeed.getModel(feedRequest));
        } catch (FeedLoadException e) {
            // A stations feed load failure fails the whole transform instead of returning
            // programmes without stations.
            throw new TransformException("Exception combining SearchResults with StationList", e);
        }
    }
}
