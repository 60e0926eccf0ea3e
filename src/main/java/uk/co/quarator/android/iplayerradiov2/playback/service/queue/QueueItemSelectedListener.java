/*
 * PlayQueueImpl.queueItemSelected forwards to this; the queue holds only one such listener.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

public interface QueueItemSelectedListener {
    
    void onPlayQueueItemSelected();
    
}
