/*
 * Wraps a PlaybackControl so it can be driven through the Player interface, with play, pause,
 * stop, seekTo, setSurface and setVolume passed straight to the current control. load either
 * starts at once or, when a SessionLoader is present, first loads a session for the item's media
 * URL and swaps in the control that the loader returns before starting. End and error events from
 * the control reach the PlaybackListener2 through two fixed callback objects that startPlayback
 * attaches. attachView places a fresh FrameLayout from the factory in the given container and
 * gives that frame to the control for subtitles.
 */
package bbc.co.uk.mobiledrm.v3.analytics;

import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.control.PlayerEventSink;
import uk.co.quarator.smpan.playback.control.PlayerState;
import uk.co.quarator.smpan.playback.control.PlaybackListener2;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.playback.ContentTitle;

/**
 * Adapts a PlaybackControl to the Player interface; setStateListener must be called before load,
 * since the failure and completion callbacks and startPlayback call the listener without a null
 * check. The control it is given has already been prepared.
 */
public final class PlayerAdapter implements Player {
    private PlaybackControl playbackControl;
    private PlaybackListener2 playerListener;
    /**
     * Forwards the end of playback to the listener as onEnded. The same instance is attached to
     * whichever control is current when startPlayback runs.
     */
    private PlaybackControl.CompletionListener completionCallback = new PlaybackControl.CompletionListener() {
        @Override
        public void onComplete() {
            playerListener.onEnded();
        }
    };
    /**
     * Reports a control error to the listener's onError. onError here takes no arguments, so no
     * detail from the control is passed on.
     */
    private PlaybackControl.ErrorListener failureCallback = new PlaybackControl.ErrorListener() {
        @Override
        public void onError() {
            playerListener.onError(new ContentTitle(""));
        }
    };
    private SessionLoader sessionLoader;
    private FrameLayoutFactory frameFactory;
    private ViewGroup container;

    public PlayerAdapter(PlaybackControl playbackControl, FrameLayoutFactory frameFactory) {
        this.playbackControl = playbackControl;
        this.frameFactory = frameFactory;
    }

    @Override
    public void play() {
        this.playbackControl.start();
    }

    @Override
    public void pause() {
        this.playbackControl.pause();
    }

    @Override
    public void stop() {
        this.playbackControl.stop();
    }

    @Override
    public void release() {
        this.playbackControl.release();
    }

    @Override
    public void reset() {

    }

    @Override
    public void load(MediaItem mediaItem) {
        // With a session loader, playback starts only from the loader's callback, after the new
        // control is in place. Without one, the control given to the constructor is used as it is.
        if (hasSessionLoader()) {
            loadSession(mediaItem);
        } else {
            startPlayback();
        }
    }

    private boolean hasSessionLoader() {
        return sessionLoader != null;
    }

    private void loadSession(MediaItem mediaItem) {
        DrmRequest request = new DrmRequest(mediaItem.getMediaUrl());
        sessionLoader.load(request, new SessionLoader.Callback() {
            @Override
            public void onLoaded(PlaybackControl playbackControl) {
                // Replaces the control for all later calls, including seekTo, setSurface and the
                // subtitles container.
                PlayerAdapter.this.playbackControl = playbackControl;
                PlayerAdapter.this.startPlayback();
            }
        });
    }

    private void startPlayback() {
        // Callbacks are attached before onReady so a completion or failure event from the control
        // reaches the listener.
        playbackControl.setCompletionListener(completionCallback);
        playbackControl.setErrorListener(failureCallback);
        playerListener.onReady();
    }

    @Override
    public void seekTo(long position) {
        playbackControl.seekTo(position);
    }

    @Override
    public PlayerState getStatus() {
        // A new PlayerState is built on each call, and ready is the only field set.
        PlayerState state = new PlayerState();
        // The control is prepared before it is handed to the adapter.
        state.ready = true;
        return state;
    }

    @Override
    public void setStateListener(PlaybackListener2 playerListener) {
        // Both callbacks read this field when an event fires, so a later call redirects them
        // without reattaching.
        this.playerListener = playerListener;
    }

    /**
     * The start time is always zero here; only position and timeline come from the control.
     */
    @Override
    public PlaybackSnapshot getSnapshot() {
        // Position and duration are read from the current control on each call, in milliseconds.
        return new PlaybackSnapshot(
                Position2.fromMillis(0l),
                Position.fromMillis(playbackControl.getPosition()),
                Timeline.fromMillis(playbackControl.getDuration()),
                false
        );
    }

    @Override
    public void setSurface(Surface surface) {
        playbackControl.setSurface(surface);
    }

    @Override
    public void attachView(ViewGroup container) {
        // The reference is stored even when it is null, which drops any earlier container.
        this.container = container;

        FrameLayout frame = null;
        if (container != null) {
            // The control gives up its old frame before removeAllViews takes that frame out of the
            // container.
            playbackControl.setSubtitlesContainer((FrameLayout) null);
            // Removes every child of the container, not only a frame added here.
            this.container.removeAllViews();

            // A new frame is made on each attach, built from the container's context.
            frame = frameFactory.createLayout(container.getContext());
            container.addView(frame);
        }

        // With a null container the control gets null, the same result as detachView.
        playbackControl.setSubtitlesContainer(frame);
    }

    @Override
    public void setMetadataListener(PlayerEventSink playerEventSink) {
    }

    @Override
    public void clearSurface() {
        playbackControl.setSurface(null);
    }

    @Override
    public void detachView() {
        // Only the stored reference and the control's subtitles container are cleared. The frame
        // stays inside the container view.
        container = null;
        playbackControl.setSubtitlesContainer((FrameLayout) null);
    }

    @Override
    public void setVolume(float volume) {
        playbackControl.setVolume(volume);
    }
}
