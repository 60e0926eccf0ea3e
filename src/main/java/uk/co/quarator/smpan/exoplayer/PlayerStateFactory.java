package uk.co.quarator.smpan.exoplayer;

import uk.co.quarator.smpan.mediaplayer.api.PlayerState;
import uk.co.quarator.smpan.playback.pipeline.PipelineBuilder;

/**
 * Builds a PlayerState from the pipeline, tolerating a null pipeline.
 */
public final class PlayerStateFactory {
    private final PipelineBuilder source;

    public PlayerStateFactory(PipelineBuilder source) {
        this.source = source;
    }

    public PlayerState createState() {
        PlayerState state = new PlayerState();
        // A null source reports no subtitles instead of throwing.
        state.subtitlesAvailable = source != null && source.hasSubtitles();
        return state;
    }
}
