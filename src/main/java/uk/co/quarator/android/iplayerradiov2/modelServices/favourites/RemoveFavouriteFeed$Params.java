/*
 * Parameters for RemoveFavouriteFeed; tlecId is passed to the configured remove-favourite URL
 * builder.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public class RemoveFavouriteFeed$Params extends FeedParams {
    public String tlecId;
}
