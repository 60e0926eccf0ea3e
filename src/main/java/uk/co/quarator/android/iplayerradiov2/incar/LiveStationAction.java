/*
 * Starts the live stream of the station id given at construction; VoiceSearchHandler checks for
 * this type to report that live playback began.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;

public class LiveStationAction implements PlaybackAction {

    private final StationId stationId;

    public LiveStationAction(StationId stationId) {
        this.stationId = stationId;
    }

    @Override
    public void apply(PlaybackService playbackService) {
        playbackService.playLiveStation(stationId);
    }

}
