/*
 * A podcast episode row gets playback progress through this single call, given the playable's id
 * and its Progress.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcasts;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * A podcast episode row's controller that shows how far the episode has played.
 */
public interface EpisodeItemController {

    void updateProgress(PlayableId playableId, Progress progress);
}
