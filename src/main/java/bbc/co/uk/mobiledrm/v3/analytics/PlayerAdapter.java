package bbc.co.uk.mobiledrm.v3.analytics;

import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.media.model.MediaItem;
import uk.co.quarator.smpan.playback.abstraction.Player;
import uk.co.quarator.smpan.playback.abstraction.PlayerEventSink;
import uk.co.quarator.smpan.playback.abstraction.PlayerState;
import uk.co.quarator.smpan.playback.abstraction.PlaybackListener2;
import uk.co.quarator.smpan.domain.time.Duration;
import uk.co.quarator.smpan.domain.time.PlaybackSnapshot;
import uk.co.quarator.smpan.domain.time.Position;
import uk.co.quarator.smpan.domain.time.Timeline;
import uk.co.quarator.smpan.playback.ContentTitle;

/**
 * Adapts a PlaybackControl to the Player interface; setListener must be called before load, since
 * the ready and failure callbacks and startPlayback call the listener without a null check.
 */
public final class PlayerAdapter implements Player {
    private PlaybackControl playbackControl;
    private PlaybackListener2 playerListener;
    private PlaybackControl.ReadyCallback readyCallback = new PlaybackControl.ReadyCallback() {
        @Override
        public void onReady() {
            playerListener.onReady();
        }
    };
    private PlaybackControl.FailureCallback failureCallback = new PlaybackControl.FailureCallback() {
        @Override
        public void onFailure() {
            // Failures carry no detail, so an empty title is reported.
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
        this.playbackControl.play();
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
    public void suspend() {

    }

    /**
     * With a session loader, playback starts only once the loader hands back a new
     * PlaybackControl; otherwise the one given at construction is used straight away.
     */
    @Override
    public void load(MediaItem mediaItem) {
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
        DrmRequest request = new DrmRequest(mediaItem.getId());
        sessionLoader.load(request, new SessionLoader.LoadCallback() {
            @Override
            public void onLoaded(PlaybackControl playbackControl) {
                // Replaces the control, so later calls and callbacks go to the loaded one rather
                // than the original.
                PlayerAdapter.this.playbackControl = playbackControl;
                PlayerAdapter.this.startPlayback();
            }
        });
    }

    private void startPlayback() {
        // Callbacks are attached before onLoaded so a ready or failure event from the control
        // reaches the listener.
        playbackControl.setReadyCallback(readyCallback);
        playbackControl.setFailureCallback(failureCallback);
        playerListener.onLoaded();
    }

    @Override
    public void seekTo(long sessionToResumeId) {
        playbackControl.seekTo(sessionToResumeId);
    }

    @Override
    public PlayerState getState() {
        PlayerState state = new PlayerState();
        state.playbackState = playbackControl.getPlaybackState();
        return state;
    }

    @Override
    public void setListener(PlaybackListener2 playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Duration is always zero here; only position and timeline come from the control.
     */
    @Override
    public PlaybackSnapshot getSnapshot() {
        return new PlaybackSnapshot(
                new Duration(0l),
                Position.of(playbackControl.getPosition()),
                Timeline.of(playbackControl.getTimeline()),
                false
        );
    }

    @Override
    public void setSurface(Surface surface) {
        playbackControl.setSurface(surface);
    }

    /**
     * Passing null detaches the frame from the control without touching the old container's views.
     */
    @Override
    public void setContainer(ViewGroup container) {
        this.container = container;

        FrameLayout frame = null;
        if (container != null) {
            // The control lets go of its current frame before the container's views, including
            // that frame, are removed.
            playbackControl.setFrameLayout((FrameLayout) null);
            this.container.removeAllViews();

            frame = frameFactory.createLayout(container.getContext());
            container.addView(frame);
        }

        playbackControl.setFrameLayout(frame);
    }

    @Override
    public void setEventSink(PlayerEventSink playerEventSink) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clearContainer() {
        container = null;
        playbackControl.setFrameLayout((FrameLayout) null);
    }

    @Override
    public void setVolume(float volume) {
        playbackControl.setVolume(volume);
    }
}
