/*
 * Forwards completion callbacks to DrmMediaPlayerAdapter.onPlayCompletion and ignores the player
 * argument. That method stops polling, then tells listeners IDLE and then completion.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.a.ae;
import uk.co.quarator.a.ah;

class DrmMediaPlayerAdapter$CompletionListener implements ah {
    final DrmMediaPlayerAdapter adapter;

    DrmMediaPlayerAdapter$CompletionListener(DrmMediaPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public void onCompletion(ae mediaPlayer) {
        this.adapter.onPlayCompletion();
    }
}
