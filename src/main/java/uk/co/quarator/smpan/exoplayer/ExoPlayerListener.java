/*
 * Translates ExoPlayer state and error callbacks into calls on a PlaybackListener2, so the rest of
 * the player sees ready, buffering, ended and error without depending on ExoPlayer's integer
 * states.
 */
package uk.co.quarator.smpan.exoplayer;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import uk.co.quarator.smpan.playback.control.PlaybackListener2;
import uk.co.quarator.smpan.playback.ContentTitle;

public final class ExoPlayerListener implements ExoPlayer.Listener {
    private PlaybackListener2 listener;

    public ExoPlayerListener(PlaybackListener2 listener) {
        this.listener = listener;
    }

    /**
     * Only the playback state is examined; playWhenReady is ignored, and any state besides the
     * three below produces no call.
     */
    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if (playbackState == ExoPlayer.STATE_READY){
            listener.onReady();
        }
        else if(playbackState == ExoPlayer.STATE_ENDED){
            listener.onEnded();
        }
        else if(playbackState == ExoPlayer.STATE_BUFFERING){
            listener.onBuffering();
        }
    }

    @Override public void onPlayerError(ExoPlaybackException error) {
        listener.onError(new ContentTitle(error.getMessage()));
    }

    @Override public void onPlayWhenReadyCommitted() {

    }
}
