/*
 * Playback progress reaches a category row through one call that pairs the playable's id with its
 * Progress value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.categories;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A list row's controller that shows how far its item has played.
 */
public interface CategoryItemController {

    void updateProgress(PlayableId playableId, Progress progress);
}
