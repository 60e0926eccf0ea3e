/*
 * Collects the TrackRenderers built for one media item, a subtitle cue source and a playback mode
 * fixed at construction, then hands them to an ExoPlayer. Setters return the builder so calls can
 * be chained. getRenderers builds a fresh array in primary, secondary, subtitle order and skips
 * nulls, and prepare passes that array to the player. setSurface and resetPrimaryTrack act only
 * when a primary renderer is set, and both work through the player they are given.
 */
package uk.co.quarator.smpan.i.callbacks;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.ArrayList;

import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.PlaybackModeChange.Mode;
import uk.co.quarator.smpan.ui.subtitle.cues.SubtitleCueSource;

/**
 * Concrete {@link RendererBuilder} Implementations should return a hydrated
 * instance of this class through {@link RendererBuilder.RendererCallback#onEvent(PipelineBuilder)}
 */
public final class PipelineBuilder {
    private TrackRenderer secondaryRenderer;
    private TrackRenderer primaryRenderer;
    /**
     * Rebuilt on every getRenderers call and read by no other method.
     */
    private ArrayList<TrackRenderer> renderers;
    private TrackRenderer subtitleRenderer;
    private SubtitleCueSource subtitlePresenter;
    private final PlaybackModeChange.Mode mode;

    /**
     * The mode is fixed at construction, and getMode returns it unchanged.
     */
    public PipelineBuilder(Mode mode) {
        this.mode = mode;
    }

    public final PipelineBuilder setPrimaryRenderer(TrackRenderer videoRenderer) {
        this.primaryRenderer = videoRenderer;
        return this;
    }

    public final PipelineBuilder setSecondaryRenderer(TrackRenderer audioRenderer) {
        this.secondaryRenderer = audioRenderer;
        return this;
    }

    public final PipelineBuilder setSubtitleRenderer(TrackRenderer subtitleRenderer) {
        this.subtitleRenderer = subtitleRenderer;
        return this;
    }

    public final TrackRenderer getSecondaryRenderer() {
        return secondaryRenderer;
    }

    public final TrackRenderer getPrimaryRenderer() {
        return primaryRenderer;
    }

    /**
     * Order matters: index 0 is the primary renderer whenever one is set, and resetPrimaryTrack
     * depends on that for a player prepared through prepare. Example: with only primary and
     * subtitle set the result is [primary, subtitle]; with none set the array is empty.
     */
    public final TrackRenderer[] getRenderers() {
        renderers = new ArrayList<TrackRenderer>();

        if (primaryRenderer != null) {
            renderers.add(primaryRenderer);
        }

        if (secondaryRenderer != null) {
            renderers.add(secondaryRenderer);
        }

        if (subtitleRenderer != null) {
            renderers.add(subtitleRenderer);
        }

        return renderers.toArray(new TrackRenderer[renderers.size()]);
    }

    /**
     * blockingSendMessage makes the caller wait until the player has delivered the surface to the
     * primary renderer; with no primary renderer nothing is sent.
     */
    public final void setSurface(Surface surface, ExoPlayer exoPlayer) {
        if (getPrimaryRenderer() != null) {
            exoPlayer.blockingSendMessage(primaryRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public final void setSubtitlePresenter(SubtitleCueSource subtitlePresenter) {
        this.subtitlePresenter = subtitlePresenter;
    }

    public final SubtitleCueSource getSubtitlePresenter() {
        return subtitlePresenter;
    }

    /**
     * Renderers are gathered when this runs, so setters must be called before prepare for their
     * renderers to be included.
     */
    public void prepare(ExoPlayer exoPlayer) {
        exoPlayer.prepare(getRenderers());
    }

    public Mode getMode() { return mode; }

    /**
     * Expects renderer 0 to be the primary one, as getRenderers orders it; does nothing without a
     * primary renderer.
     */
    public void resetPrimaryTrack(ExoPlayer player) {
        if (primaryRenderer != null) {
            reselectTrack(player, 0);
        }
    }

    // Deselects and reselects the track on renderer 0 to force it to be rebuilt.
    private void reselectTrack(ExoPlayer exoPlayer, int rendererIndex) {
        // Read before clearing, because after setSelectedTrack(0, -1) the original index could not
        // be restored.
        int trackIndex = exoPlayer.getSelectedTrack(rendererIndex);
        exoPlayer.setSelectedTrack(0, -1);
        exoPlayer.setSelectedTrack(0, trackIndex);
    }

    public boolean hasSubtitleRenderer(){
        return subtitleRenderer!=null;
    }
}
