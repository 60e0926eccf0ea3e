/*
 * Declares one deprecated factory that, given a pid, returns an h typed to Track.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

import uk.co.quarator.android.iplayerradiov2.dataaccess.f.h;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public interface NowPlayingServices {
    @Deprecated
    h<Track> createNowPlayingTask(String pid);
}
