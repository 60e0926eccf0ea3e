/*
 * Carries the image URL template that NitroImageFeed resolves to a sized URL, along with the
 * inherited storage hint.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;

public final class NitroImageFeedParams extends FeedParams {
    public String templateImageUrl;
}
