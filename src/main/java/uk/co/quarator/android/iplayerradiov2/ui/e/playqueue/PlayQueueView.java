/*
 * Declares a play queue screen that is set up from a PlayQueue, reports item clicks by id, and
 * takes tap listeners for closing and for the title bar.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.playqueue;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public interface PlayQueueView {

    /**
     * Items are identified by PlayableId rather than by list position.
     */
    interface PlayQueueClickListener {
        void onItemClicked(PlayableId id);
    }

    void setCloseListener(TapListener listener);

    void setupList(PlayQueue queue);

    void setPlayQueueClickListener(PlayQueueClickListener listener);

    void setTitle(String title);

    void setTitleBarClickListener(TapListener listener);

    void close();

}
