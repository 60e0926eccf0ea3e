/*
 * Carries the id whose favourite state IsFavouriteFeed checks; unlike the add-favourite params,
 * the constructor requires it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public class IsFavouriteFeed$Params extends FeedParams {
	public String tlecId;

	public IsFavouriteFeed$Params(String tlecId) {
		this.tlecId = tlecId;
	}
}
