/*
 * Feed parameters that carry a single image pid as a string.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;

public final class ProgrammeImageFeedParams extends FeedParams {
	public String imagePid;
}
