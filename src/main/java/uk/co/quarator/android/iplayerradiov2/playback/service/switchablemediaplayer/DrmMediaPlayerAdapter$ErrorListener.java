/*
 * Forwards error callbacks to DrmMediaPlayerAdapter.onPlayerError and returns its result, which is
 * false. The what and extra codes are discarded.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.a.ae;
import uk.co.quarator.a.aj;

class DrmMediaPlayerAdapter$ErrorListener implements aj {
    final DrmMediaPlayerAdapter adapter;

    DrmMediaPlayerAdapter$ErrorListener(DrmMediaPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onError(ae mediaPlayer, int what, int extra) {
        return this.adapter.onPlayerError();
    }
}
