/*
 * Implements PlayerEngine by forwarding each call to one SDK HSSPlayer. Listeners are the standard
 * MediaPlayer callback types and are handed to the SDK player as they are. The one renamed call is
 * seekTo, which maps to the player's setPosition and returns its success flag. Tracks come back as
 * the SDK's LgyTrack array, which SubtitledPlayer searches for a subtitle track, while
 * HssPlayerEngineFactory creates a new instance for each player.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.FrameLayout;

import com.cytavex.hss.HSSPlayer;
import com.cytavex.player.LgyTrack;

final class HssPlayerEngine implements PlayerEngine {
    private final HSSPlayer player;

    public HssPlayerEngine(HSSPlayer player) {
        this.player = player;
    }

    @Override
    public boolean openDownload(long downloadId) {
        // Returns the SDK's result; HssDownloadLoader ignores it and waits for the prepared
        // callback instead.
        return player.openDownload(downloadId);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        player.setOnPreparedListener(preparedListener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        player.setOnCompletionListener(completionListener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        player.setOnErrorListener(errorListener);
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
    public void pause() {
        player.pause();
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
    public boolean seekTo(long position) {
        return player.setPosition(position);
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
    public LgyTrack[] getTracks() {
        return player.getTracks();
    }

    @Override
    public boolean selectTrack(LgyTrack.TrackType type, int index) {
        return player.selectTrack(type, index);
    }

    @Override
    public void setSubtitlesContainer(FrameLayout container) {
        player.setSubtitlesContainer(container);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }
}
