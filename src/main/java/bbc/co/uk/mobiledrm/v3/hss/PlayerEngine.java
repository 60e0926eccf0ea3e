/*
 * Playback interface used by SubtitledPlayer and HssDownloadLoader: open a download by id, attach
 * MediaPlayer-style listeners, control playback, set the output surface and volume, and list or
 * select tracks.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.FrameLayout;

import com.cytavex.player.LgyTrack;

interface PlayerEngine {

    boolean openDownload(long downloadId);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener errorListener);

    void start();

    void stop();

    void pause();

    long getPosition();

    long getDuration();

    /**
     * Returns whether the player accepted the seek.
     */
    boolean seekTo(long positionMs);

    void release();

    void setSurface(Surface surface);

    LgyTrack[] getTracks();

    boolean selectTrack(LgyTrack.TrackType type, int index);

    void setSubtitlesContainer(FrameLayout subtitlesContainer);

    void setVolume(float volume);
}
