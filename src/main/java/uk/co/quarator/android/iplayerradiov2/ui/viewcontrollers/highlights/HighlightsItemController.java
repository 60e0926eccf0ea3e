/*
 * A highlights row gets playback progress through one call that names the playing item's id and
 * carries its Progress.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.highlights;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A highlights row's controller that shows how far its item has played.
 */
public interface HighlightsItemController {

    void updateProgress(PlayableId playableId, Progress progress);
}
