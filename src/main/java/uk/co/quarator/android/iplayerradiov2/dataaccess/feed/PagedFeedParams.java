/*
 * Feed parameters plus a page number, which defaults to one.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

public class PagedFeedParams extends ModelFeed.FeedParams {
	public int page = 1;
}
