/*
 * Replaces the playback service's queue with a list of queueable items and plays from the first
 * entry. Items are gathered before apply, either by setItems, which swaps in the caller's list, or
 * by addItem, which appends. apply converts them into queue entries using the parental-control
 * setting current at that moment.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;

public class PlayQueueAction implements PlaybackAction {

    /**
     * After setItems, this field is the caller's own list, so later addItem calls write into it.
     */
    private List<QueueableItem> items = new ArrayList();
    private final SettingsReader appContext;
    private PlayQueueContext playQueueContext;

    public PlayQueueAction(SettingsReader appContext, PlayQueueContext context) {
        this.appContext = appContext;
        this.playQueueContext = context;
    }

    public void addItem(QueueableItem item) {
        items.add(item);
    }

    @Override
    public void apply(PlaybackService playbackService) {
        // Always false here; it is passed straight to the entry creator.
        boolean isUsingId = false;
        PlayQueueEntryCreator creator = new PlayQueueEntryCreator(appContext.isParentalControlEnabled(), isUsingId);
        PlayQueue queue = playbackService.getQueue();
        List<PlayQueueEntry> queueEntries = creator.createPlayQueue(items);
        // If conversion yields no entries, the existing queue and playback are left untouched.
        if (queueEntries.size() > 0) {
            queue.setItems(queueEntries, playQueueContext);
            // The current item is set to the first entry before playCurrentQueue, so playback
            // starts at the top of the new queue.
            queue.setCurrentItem(queueEntries.get(0).getPlayableId());
            playbackService.playCurrentQueue();
        }
    }

    public void setItems(List<QueueableItem> items) {
        this.items = items;
    }

}
