/*
 * Turns queueable model items into play queue entries, letting each item supply its own factory.
 * Two settings fixed at construction then apply to on-demand entries only. When pgLockEnabled is
 * true, entries for items with guidance are dropped, and every on-demand entry that remains gets
 * the single-TLEC flag.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;

public class PlayQueueEntryCreator {
    
    private final boolean pgLockEnabled;
    private final boolean singleTlec;
    
    public PlayQueueEntryCreator(final boolean pgLockEnabled, final boolean singleTlec) {
        this.pgLockEnabled = pgLockEnabled;
        this.singleTlec = singleTlec;
    }
    
    /**
     * Returns null when an on-demand entry is dropped, and also passes on a null straight from the
     * factory. PromotionPlayQueueEntryFactory returns null for a promotion that isn't a playable
     * programme. Live and podcast entries are returned untouched.
     */
    public PlayQueueEntry create(final QueueableItem onDemand) {
        final PlayQueueEntry queueEntry = onDemand.getPlayQueueEntryFactory().build(onDemand);
        if (queueEntry instanceof OnDemandPlayQueueEntry) {
            if (pgLockEnabled && onDemand.hasGuidance()) {
                return null;
            }
            ((OnDemandPlayQueueEntry) queueEntry).setIsSingleTlec(singleTlec);
        }
        return queueEntry;
    }
    
    /**
     * Keeps input order, skipping elements that are not QueueableItem and items whose create
     * result is null. For example, with the lock on, three items where the second has guidance
     * give a two-entry list; an empty input gives an empty list.
     */
    public <T> List<PlayQueueEntry> createPlayQueue(final List<T> items) {
        final List<PlayQueueEntry> playQueueEntries = new ArrayList<>();
        
        for (final T next : items) {
            if (next instanceof QueueableItem) {
                final PlayQueueEntry playQueueEntry = create((QueueableItem) next);
                if (playQueueEntry != null) {
                    playQueueEntries.add(playQueueEntry);
                }
            }
        }
        return playQueueEntries;
    }
    
    public interface PlayQueueEntryFactory {
        
        PlayQueueEntry build(QueueableItem queueableItem);
        
    }
}
