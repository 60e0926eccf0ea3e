/*
 * Builds a queue entry for a promotion by handing its programme to the on-demand factory when the
 * promotion is a playable programme. Any other item gives null, which PlayQueueEntryCreator skips
 * when building a queue.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;

public class PromotionPlayQueueEntryFactory implements PlayQueueEntryCreator.PlayQueueEntryFactory {
    
    @Override
    public PlayQueueEntry build(final QueueableItem queueableItem) {
        if (queueableItem instanceof Promotion) {
            final Promotion promotion = (Promotion) queueableItem;
            if (promotion.isPlayableProgramme()) {
                // A new factory is made on every call; the result is an on-demand entry, so the
                // creator's guidance filter and single-TLEC flag apply to it.
                return new OnDemandPlayQueueEntryFactory().build(promotion.getProgramme());
            }
        }
        return null;
    }
}
