/*
 * Carries the pids and page number that AvailabilitiesFeed puts into its request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedParams;

@Deprecated
public class AvailabilitiesFeedParams extends FeedParams {
	public String[] pids;
	public int page;
}
