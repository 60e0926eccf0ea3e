package uk.co.quarator.smpan.playback.control;

import android.view.Surface;
import android.view.ViewGroup;

import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

/**
 * In ExoPlayerController, load must have delivered a pipeline before setSurface, clearSurface or
 * setVolume are called.
 */
public interface Player {

    /**
     * Start the media
     */
    void play();

    /**
     * Sets the player's volume.
     *
     * @param volume Specifies the volume to set
     */
    void setVolume(float volume);

    /**
     * Seek to a specific position in the media.
     *
     * @param position The position to seek to.
     */
    void seekTo(long position);

    void setSurface(Surface surface);

    void attachView(ViewGroup viewGroup);

    void load(MediaItem mediaItem);

    void setStateListener(PlaybackListener2 stateListener);

    void setMetadataListener(PlayerEventSink metadataListener);

    void pause();

    void stop();

    void release();

    /**
     * In ExoPlayerController this stops later pipelines from being prepared automatically. It does
     * not stop playback.
     */
    void reset();

    PlayerState getStatus();

    PlaybackSnapshot getSnapshot();

    void clearSurface();

    void detachView();
}
