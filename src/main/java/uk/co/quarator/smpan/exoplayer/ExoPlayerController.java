/*
 * Adapts an ExoPlayer instance to the Player interface. Transport calls go straight to the player,
 * while load picks a RendererBuilder from the RendererRegistry and receives the built pipeline
 * through ControllerRendererCallback. That callback stores the pipeline as currentMedia, registers
 * this controller as cue listener so subtitles reach the SubtitleView made in attachView, and
 * prepares the player. setSurface, setVolume and getStatus read currentMedia, so they rely on a
 * pipeline having arrived. Live snapshots come from the PlaybackPositionTracker, which builders
 * feed with range changes; on-demand snapshots use the player's own duration and position.
 */
package uk.co.quarator.smpan.exoplayer;

import android.view.Surface;
import android.view.ViewGroup;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;

import java.util.List;

import uk.co.quarator.smpan.Analytics;
import uk.co.quarator.smpan.analytics.Clock;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.i.callbacks.PipelineBuilder;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.playback2.PlaybackPositionTracker;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.control.PlaybackListener2;
import uk.co.quarator.smpan.playback.control.PlayerEventSink;
import uk.co.quarator.smpan.playback.control.PlayerState;
import uk.co.quarator.smpan.ui.subtitle.cues.SubtitleCueSource;
import uk.co.quarator.smpan.ui.subtitle.display.SubtitleView;
import uk.co.quarator.smpan.ui.subtitle.display.SubtitleViewFactory;

public final class ExoPlayerController implements Player, SubtitleCueSource.SubtitleCueListener {

    private ExoPlayer exoPlayer;
    private ControllerRendererCallback listener;
    private RendererRegistry rendererProvider;
    private PlaybackListener2 stateListener;
    private ViewGroup container;
    private PlaybackPositionTracker positionTracker;
    private PipelineBuilder currentMedia;
    private PlayerEventSink metadataListener;
    private final SubtitleViewFactory subtitleFactory;
    private SubtitleView subtitleView;

    public ExoPlayerController(ExoPlayer exoPlayer, RendererRegistry rendererProvider, Clock clock, Analytics seekableSource, SubtitleViewFactory subtitleFactory) {
        this.exoPlayer = exoPlayer;
        this.rendererProvider = rendererProvider;
        // The tracker is also passed to each builder as its PlaybackConfig, so live range updates
        // land here.
        this.positionTracker = new PlaybackPositionTracker(clock, seekableSource);
        this.subtitleFactory = subtitleFactory;
        this.listener = new ControllerRendererCallback();
    }

    @Override
    public void play() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setStateListener(PlaybackListener2 stateListener) {
        this.stateListener = stateListener;
        // Each call adds another ExoPlayerListener. The field keeps only the latest listener,
        // which onMessage uses for errors.
        exoPlayer.addListener(new ExoPlayerListener(this.stateListener));
    }

    @Override
    public void setSurface(Surface surface)
    {
        currentMedia.setSurface(surface, exoPlayer);
        // The primary track is reset after each surface change, and clearSurface takes this same
        // path with null.
        currentMedia.resetPrimaryTrack(exoPlayer);
    }

    @Override
    public void attachView(ViewGroup viewGroup)
    {
        this.container = viewGroup;
        if(this.container != null) {
            this.subtitleView = subtitleFactory.create(container.getContext());
            // Existing children are removed, leaving the subtitle view as the container's only
            // child.
            container.removeAllViews();
            container.addView(subtitleView);
        }
    }

    @Override
    public void detachView()
    {
        if(this.container != null) {
            this.container.removeAllViews();
        }
        this.subtitleView = null;
        this.container = null;
    }

    @Override
    public void setVolume(float volume) {
        // In DASH pipelines the secondary renderer is the audio renderer.
        exoPlayer.sendMessage(currentMedia.getSecondaryRenderer(), 1, volume);
    }

    @Override
    public void clearSurface()
    {
        setSurface(null);
    }

    @Override
    public void onCues(List<Cue> cues) {
        if(subtitleView != null)
            subtitleView.showCues(cues);
    }

    @Override
    public void load(MediaItem mediaItem) {
        // Clears the tracker's seek state before the new item, so seekability is judged afresh.
        positionTracker.reset();
        RendererBuilder trackRendererBuilder = rendererProvider.findBuilder(mediaItem);

        if(trackRendererBuilder == null) {
            listener.onMessage("no track renderer builder");
        }
        else {
            // The forwarders receive the metadata listener that is current at this call.
            // setMetadataListener must therefore come before load for events to reach it.
            trackRendererBuilder.load(mediaItem, listener, new ProgressForwarder(metadataListener), new ChunkEventForwarder(metadataListener), positionTracker);
        }
    }

    @Override
    public void reset() {
        // After reset, the callback no longer prepares the player for later pipelines.
        listener.detach();
    }

    @Override
    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public void release() {
        exoPlayer.release();
        if(currentMedia != null) {
            SubtitleCueSource subtitleCueSource = currentMedia.getSubtitlePresenter();
            if (subtitleCueSource != null)
                subtitleCueSource.removeListener(this);
        }
    }

    @Override
    public PlayerState getStatus() {

        PlayerStateFactory playerStateFactory = new PlayerStateFactory(currentMedia);
        return playerStateFactory.createState();
    }

    @Override
    public void setMetadataListener(PlayerEventSink metadataListener) {
        this.metadataListener = metadataListener;
    }

    @Override
    public PlaybackSnapshot getSnapshot()
    {
        PlaybackSnapshot playbackSnapshot;
        // Before any pipeline has arrived, the on-demand branch is taken.
        if(currentMedia != null && currentMedia.getMode() == PlaybackModeChange.Mode.LIVE)
        {
            Position position = Position.fromMillis(exoPlayer.getCurrentPosition());
            playbackSnapshot = positionTracker.createSnapshot(position);
        }
        else
        {
            Timeline shortTimeline = Timeline.fromMillis(exoPlayer.getDuration());
            Position2 start = Position2.fromMillis(0);
            // Start is 0 and the seek-window flag is false; the timeline spans the player's whole
            // duration.
            playbackSnapshot = new PlaybackSnapshot(start, Position.fromMillis(exoPlayer.getCurrentPosition()), shortTimeline, false);
        }
        return playbackSnapshot;
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    class ControllerRendererCallback implements RendererBuilder.RendererCallback
    {
        /**
         * Cleared for good by detach. onEvent prepares the player only while this is true.
         */
        private boolean firstLoad = true;

        @Override
        public void onEvent(PipelineBuilder pipelineBuilder)
        {
            currentMedia = pipelineBuilder;
            SubtitleCueSource subtitleCueSource = pipelineBuilder.getSubtitlePresenter();
            // The cue listener is added for each pipeline and removed again in detach and release.
            if (subtitleCueSource != null)
                subtitleCueSource.addListener(ExoPlayerController.this);
            if(firstLoad)
                pipelineBuilder.prepare(exoPlayer);
        }

        @Override
        public void onMessage(String message) {
            if(stateListener != null)
                stateListener.onError(new ContentTitle(message));
        }

        public void detach()
        {
            firstLoad = false;
            if(currentMedia != null) {
                SubtitleCueSource subtitleCueSource = currentMedia.getSubtitlePresenter();
                if (subtitleCueSource != null)
                    subtitleCueSource.removeListener(ExoPlayerController.this);
            }
        }
    }
}
