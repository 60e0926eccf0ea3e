/*
 * Polls the adapter's player about once a second while it is scheduled. When the position it reads
 * has changed, it stores the position, sends a position update and turns a BUFFERING state into
 * PLAYING. It then reposts itself until stopPolling removes it.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.android.a.c.aj;

class DrmMediaPlayerAdapter$PollerRunnable implements Runnable {
    final DrmMediaPlayerAdapter adapter;

    DrmMediaPlayerAdapter$PollerRunnable(DrmMediaPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        int newPositionMs = this.adapter.drmMediaPlayer.i();
        // An unchanged position sends nothing. Because currentPosition starts at -1, the first
        // poll notifies unless i() itself returns -1.
        if (this.adapter.currentPosition != newPositionMs) {
            this.adapter.currentPosition = newPositionMs;
            this.adapter.notifyPositionUpdate(newPositionMs);
            // A moving position is the only thing that turns BUFFERING into PLAYING, because a
            // start after preparation does not report PLAYING itself.
            if (this.adapter.playbackState == aj.BUFFERING) {
                this.adapter.notifyPlaying();
            }
        }
        // Reposts itself every 1000 ms, matching POSITION_POLLER_INTERVAL, so polling continues
        // until handler.removeCallbacks drops the pending post.
        this.adapter.handler.postDelayed(this.adapter.positionPollerRunnable, 1000);
    }
}
