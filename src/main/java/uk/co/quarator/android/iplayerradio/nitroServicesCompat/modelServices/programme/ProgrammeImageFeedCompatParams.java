/*
 * Carries the image URL pattern that both the programme image feed and the thumbnail feed resolve
 * into a request.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;

public class ProgrammeImageFeedCompatParams extends ModelFeed.Params {
	public String imageUrlBase;
}
