package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;

/**
 * Search input for SearchFeed; the storage hint comes from the base FeedParams.
 */
public class SearchFeedParams extends ModelFeed.FeedParams {
    public String query;
    public int page;
}
