/*
 * Callback that PlayQueueImpl.clearQueue calls after shrinking the queue to its current item.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

public interface QueueClearedListener {
    
    void onQueueCleared();
    
}
