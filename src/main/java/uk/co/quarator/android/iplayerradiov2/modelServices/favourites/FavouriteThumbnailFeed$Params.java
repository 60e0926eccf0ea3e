/*
 * Carries the image address that FavouriteThumbnailFeed turns into a URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public class FavouriteThumbnailFeed$Params extends FeedParams {
	public String imageUrl;
	
}
