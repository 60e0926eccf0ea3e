package uk.co.quarator.android.iplayerradiov2.incar;

import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;

/**
 * One operation a chosen voice search result performs against the playback service.
 */
public interface PlaybackAction {
    
    public void apply(PlaybackService playbackService);
    
}
