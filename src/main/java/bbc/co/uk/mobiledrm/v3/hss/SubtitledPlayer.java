/*
 * Presents a PlayerEngine as PlaybackControl, adding automatic subtitle selection and bridging
 * MediaPlayer callbacks to the control's own listeners. The constructor installs the completion
 * and error bridges once. setCompletionListener and setErrorListener only replace the targets
 * those bridges call, so both must be set before playback can complete or fail. On start the first
 * subtitle track, if there is one, is selected before playback begins; the other calls pass
 * straight to the engine.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.FrameLayout;

import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;

import com.cytavex.player.LgyTrack;

class SubtitledPlayer implements PlaybackControl {
    private final PlayerEngine player;
    private PlaybackControl.ErrorListener errorListener;

    private PlaybackControl.CompletionListener completionListener;
    /**
     * Forwards completion to whichever CompletionListener is current when the callback fires.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            completionListener.onComplete();
        }
    };
    private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int i, int i1) {
            errorListener.onError();
            // Under the MediaPlayer listener contract, returning false reports the error as not
            // handled.
            return false;
        }
    };

    public SubtitledPlayer(PlayerEngine player) {
        this.player = player;
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
    }

    @Override
    public boolean hasSubtitles() {
        // True when any track reports the subtitle type.
        return findSubtitleTrackIndex() != -1;
    }

    @Override
    public void setSubtitlesContainer(FrameLayout subtitlesContainer) {
        player.setSubtitlesContainer(subtitlesContainer);
    }

    @Override
    public void start() {
        // Selection runs on every start, before player.start, so resuming after pause also
        // reselects the first subtitle track.
        int subtitleIndex = findSubtitleTrackIndex();
        if (subtitleIndex != -1) {
            player.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, subtitleIndex);
        }
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public long getPosition() {
        return player.getPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void setErrorListener(PlaybackControl.ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    private int findSubtitleTrackIndex() {
        // Returns the index the track reports, not its array position: with tracks [audio index 0,
        // subtitle index 2] the result is 2, and with no subtitle track it is -1.
        for (LgyTrack track : player.getTracks()) {
            if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE) {
                return track.getIndex();
            }
        }
        return -1;
    }
}
