/*
 * A schedule row is handed playback progress through one call that pairs the playable's id with
 * its Progress value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.station.schedule;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A schedule row's controller that shows how far its broadcast's episode has played.
 */
public interface StationScheduleItemController {

    void updateProgress(PlayableId playableId, Progress progress);
}
