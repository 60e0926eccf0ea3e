/*
 * Called by PlayQueueImpl whenever the current index is set, even when it is set to the same
 * value.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

public interface QueueItemChangedListener {
    
    void onPlayQueueItemChanged();
}
