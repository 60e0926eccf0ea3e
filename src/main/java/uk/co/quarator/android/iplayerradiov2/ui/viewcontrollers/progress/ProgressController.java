/*
 * Playback progress arrives through one call that pairs the playable's id with a Progress object
 * rather than a bare number.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.progress;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A row's controller that shows how far its item has played.
 */
public interface ProgressController {

    void updatePlaybackProgress(PlayableId playableId, Progress progress);
}
