/*
 * Callback receiving the cast metadata once an OnDemandLoader has loaded it for play.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.cast.BBCCastMetadata;

public interface OnMetaDataLoadedForPlayListener {
    void onMetaDataLoadedForPlay(BBCCastMetadata castMetadata);
}
