/*
 * Receives results from in-car browse loaders: loaded child items, a new queue with its context,
 * or a request to refresh.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;

public interface BrowserListener {

    void refresh();

    void onItemsLoaded(List<? extends MediaItemProvider> items);

    void onQueueChanged(List<PlayQueueEntry> queue, PlayQueueContext playQueueContext);
}
