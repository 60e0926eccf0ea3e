/*
 * Search rows get progress as a float paired with the playable's id, not as a Progress object.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

/**
 * A search result row's controller that shows how far its item has played, as a fraction.
 */
public interface SearchResultController {

    void updatePlaybackProgress(PlayableId playableId, float progress);
}
