/*
 * Relays one concrete player's state, position, completion and error events to
 * SwitchableMediaPlayer, which passes them on to its own listeners. When notifyErrorsAsExceptions
 * is true, each playback error is also reported to the exception listener as an
 * UnknownAndroidMediaPlayerException.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.android.a.c.ai;
import uk.co.quarator.android.a.c.aj;

class SwitchableMediaPlayer$MyPlaybackEventListener implements ai {

    final SwitchableMediaPlayer player;
    private final boolean mNotifyErrorsAsExceptions;

    SwitchableMediaPlayer$MyPlaybackEventListener(SwitchableMediaPlayer player, boolean notifyErrorsAsExceptions) {
        this.player = player;
        this.mNotifyErrorsAsExceptions = notifyErrorsAsExceptions;
    }

    public void onPlayerStateUpdated(String id, aj state, aj previousState) {
        this.player.notifyStateUpdated(id, state, previousState);
    }

    public void onPositionUpdate(String id, int positionInMillis, int durationInMillis) {
        this.player.notifyPositionUpdate(id, positionInMillis, durationInMillis);
    }

    public void onPlaybackComplete(String id) {
        this.player.notifyPlaybackComplete(id);
    }

    public void onPlaybackError(String id) {
        // Listeners hear about the error first. The exception follows only for players relayed
        // with the flag set.
        this.player.notifyPlaybackError(id);
        if (this.mNotifyErrorsAsExceptions) {
            this.player.notifyException(id, new SwitchableMediaPlayer$UnknownAndroidMediaPlayerException());
        }
    }
}
