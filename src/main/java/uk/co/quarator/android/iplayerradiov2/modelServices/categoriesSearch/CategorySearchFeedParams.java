/*
 * Public mutable search parameters: a genre list or a single format, plus a page number.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;

public class CategorySearchFeedParams extends FeedParams {

	public String[] genres;
	public String format;
	public int page;

}
