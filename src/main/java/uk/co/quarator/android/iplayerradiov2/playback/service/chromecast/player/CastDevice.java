/*
 * Abstracts the remote receiver: loading media at a start position, seeking, pausing, stopping,
 * volume, and reading playback state, position and duration; all calls except getPlaybackState can
 * throw CastException2.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;

public interface CastDevice {
    /**
     * A false result makes ChromeCastMediaPlayer.playMedia call seekToAndPlay with the same
     * position instead.
     */
    boolean loadMedia(BBCCastMetadata castMetadata, Duration position) throws CastException2;

    void seekToAndPlay(Duration position) throws CastException2;

    void stop() throws CastException2;

    PlaybackState getPlaybackState();

    void pause() throws CastException2;

    void setVolume(float volume) throws CastException2;

    int getPosition() throws CastException2;

    int getDuration() throws CastException2;
}
