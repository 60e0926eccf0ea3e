/*
 * Turns a QueueableItem into an OnDemandPlayQueueEntry when it is a Programme that is playable,
 * not video and available. Anything else yields null, so callers must skip null results.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;

public class OnDemandPlayQueueEntryFactory implements PlayQueueEntryCreator.PlayQueueEntryFactory {

    @Override
    public PlayQueueEntry build(final QueueableItem entry) {
        if (isQueueableOnDemandItem(entry)) {
            return new OnDemandPlayQueueEntry((Programme) entry);
        }
        
        return null;
    }
    
    private boolean isQueueableOnDemandItem(final QueueableItem entry) {
        // The && short-circuits, so the cast before isAvailable() runs only after the instanceof
        // check has passed.
        return isValidOnDemandItem(entry) && ((Programme) entry).isAvailable();
    }
    
    private boolean isValidOnDemandItem(final QueueableItem entry) {
        if (entry instanceof Programme) {
            Programme programme = ((Programme) entry);
            return programme.isPlayable() && !programme.isVideo();
        }
        
        return false;
    }

}
