/*
 * Relays ExoPlayer exceptions to SwitchableMediaPlayer.notifyException. It keeps the playable id
 * but drops the original exception and sends a new UnknownMediaPlayerR2Exception in its place.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.ExoPlayerWrapper$OnExceptionListener;

class SwitchableMediaPlayer$MyExoPlayerExceptionListener implements ExoPlayerWrapper$OnExceptionListener {

    final SwitchableMediaPlayer player;

    SwitchableMediaPlayer$MyExoPlayerExceptionListener(SwitchableMediaPlayer player) {
        this.player = player;
    }

    public void onException(String id, Exception e) {
        this.player.notifyException(id, new SwitchableMediaPlayer$UnknownMediaPlayerR2Exception());
    }
}
