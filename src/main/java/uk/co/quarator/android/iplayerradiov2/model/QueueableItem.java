/*
 * Contract for items that can be queued, giving their guidance status and a queue-entry factory.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;

public interface QueueableItem {

    boolean hasGuidance();

    PlayQueueEntryCreator.PlayQueueEntryFactory getPlayQueueEntryFactory();

}
