/*
 * Forwards prepared callbacks to DrmMediaPlayerAdapter.onPlayerPrepared, which marks the adapter
 * prepared and applies any seek, volume or start that was held back until then.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.a.ae;
import uk.co.quarator.a.an;

class DrmMediaPlayerAdapter$PreparedListener implements an {
    final DrmMediaPlayerAdapter adapter;

    DrmMediaPlayerAdapter$PreparedListener(DrmMediaPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public void onPrepared(ae mediaPlayer) {
        this.adapter.onPlayerPrepared();
    }
}
