/*
 * Carries the query text that SearchSuggestFeed puts into its request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public final class SearchSuggestFeedParams extends FeedParams {
    public String query;
}
