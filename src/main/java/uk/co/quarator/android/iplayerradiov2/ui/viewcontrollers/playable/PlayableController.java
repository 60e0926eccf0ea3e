/*
 * Playback progress is pushed to a row through one call that names the playable and carries its
 * Progress value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playable;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A row's controller that shows how far its playable has played.
 */
public interface PlayableController {

    void updateProgress(PlayableId playableId, Progress progress);
}
