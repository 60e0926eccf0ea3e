/*
 * Callback for when a station's now-playing track may have changed.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate;

public interface OnNowPlayingTrackChangedListener {

    public void onNowPlayingTrackCheckRequired();
    
}
