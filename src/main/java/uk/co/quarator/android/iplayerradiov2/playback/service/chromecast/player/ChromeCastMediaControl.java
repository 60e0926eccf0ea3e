/*
 * Contract for per-playable cast control: commands from the player (start, stop, seek) and
 * receiver state callbacks, with the control keeping its own PlaybackState.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

interface ChromeCastMediaControl {
    PlayableId getId();

    void seekBy(int offset);

    void seekTo(int to);

    void start();

    void stop();

    void onPlaying();

    void onIdle();

    void onDisconnect();

    void onBuffering();

    PlaybackState getCurrentState();
}
