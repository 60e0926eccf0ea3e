/*
 * Carries the id that AddFavouriteFeed puts into its add-favourite URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public class AddFavouriteFeed$Params extends FeedParams {
	public String tlecId;
}
