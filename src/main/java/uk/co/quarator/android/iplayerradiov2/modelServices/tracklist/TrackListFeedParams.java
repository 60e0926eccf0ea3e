/*
 * Carries the pid and page number that TrackListFeed uses to build a track list request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;

public class TrackListFeedParams extends g {
  public String pid;
  public int page;

  public TrackListFeedParams(String pid, int page) {
    this.pid = pid;
    this.page = page;
  }

}
