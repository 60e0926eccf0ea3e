/*
 * Contract for a controller that drives a paged list of UniqueId items. It binds and releases a
 * HeaderListView, forwards a highlight query and a play-queue context, takes list-change results
 * keyed by TlecId, and hands out and takes back an opaque state object.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;

public interface PagedController<MODEL_TYPE extends UniqueId> {
    void setQuery(String query);
    void reportEvent(TlecId tlecId, ListChangeResult listChangeResult);
    void setPlayQueueContext(PlayQueueContext playQueueContext);
    void bindView(HeaderListView headerListView);
    Object getState();
    void onViewDestroyed();
    void restoreState(Object state);
}
