/*
 * Adapts an Android MediaPlayer to the MediaPlayerApi interface. Each control and query call is
 * forwarded unchanged. Each listener setter installs a MediaPlayer callback that drops the
 * MediaPlayer argument and calls the MediaPlayerApi listener. The wrapped player's state rules
 * still apply, so, for example, start must follow a completed prepareAsync.
 */
package uk.co.quarator.android.player.mediaplayer;

import android.media.MediaPlayer;

import uk.co.quarator.android.media.MediaPlayerApi;

public class MediaPlayerWrapper implements MediaPlayerApi {

    private MediaPlayer player;

    public MediaPlayerWrapper(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void prepareAsync() {
        // Preparation finishes later, through the prepared listener set below, not when this call
        // returns.
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    /**
     * Each setter wraps the listener in a MediaPlayer callback and replaces any earlier callback
     * of that kind. The listener is captured and only dereferenced when the event fires, so a null
     * listener fails then rather than now.
     */
    @Override
    public void setOnErrorListener(final MediaPlayerApi.ErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The boolean is passed straight back: false tells MediaPlayer the error was not
                // handled, so it goes on to call its completion listener.
                return listener.onError(what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final MediaPlayerApi.InfoListener listener) {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // The return value flows back to MediaPlayer unchanged, as it does for errors.
                return listener.onInfo(what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final MediaPlayerApi.PreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                listener.onPrepared();
            }
        });
    }

    @Override
    public void setOnCompletionListener(final MediaPlayerApi.CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onCompletion();
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final MediaPlayerApi.SeekCompleteListener listener) {
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete();
            }
        });
    }
}
