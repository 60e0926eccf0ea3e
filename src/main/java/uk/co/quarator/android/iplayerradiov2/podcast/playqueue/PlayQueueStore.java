/*
 * Loads and saves the play queue, and reports the last live station played.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.playqueue;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;

public interface PlayQueueStore {

    PlayQueue getPlayQueue();

    void savePlayQueue(PlayQueue playQueue);

    Playable getLastPlayedLive();

}
