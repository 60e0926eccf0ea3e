package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

/**
 * Placeholder control used before any playable is set. Its id is PlayableId.NULL, its state is
 * always IDLE, and every command is ignored, so callers never need null checks.
 */
class NullChromeCastMediaControl implements ChromeCastMediaControl {
    @Override
    public PlayableId getId() {
        return PlayableId.NULL;
    }

    @Override
    public PlaybackState getCurrentState() {
        return PlaybackState.IDLE;
    }

    @Override
    public void onBuffering() {
        // Empty by design
    }

    @Override
    public void onDisconnect() {
        // Empty by design
    }

    @Override
    public void onIdle() {
        // Empty by design
    }

    @Override
    public void onPlaying() {
        // Empty by design
    }

    @Override
    public void seekBy(int offset) {
        // Empty by design
    }

    @Override
    public void seekTo(int to) {
        // Empty by design
    }

    @Override
    public void start() {
        // Empty by design
    }

    @Override
    public void stop() {
        // Empty by design
    }

}
