/*
 * Lets callers subscribe to now-playing changes for one station and later unsubscribe.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface NowPlayingTrackUpdater {

    public void registerListener(OnNowPlayingTrackChangedListener listener, StationId stationId);
    
    public void unregisterListener(OnNowPlayingTrackChangedListener listener);
    
}
