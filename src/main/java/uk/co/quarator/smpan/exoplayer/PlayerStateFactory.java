/*
 * Derives a fresh PlayerState from a pipeline: ready is true only when the pipeline exists and
 * reports a subtitle renderer, otherwise false.
 */
package uk.co.quarator.smpan.exoplayer;

import uk.co.quarator.smpan.playback.control.PlayerState;
import uk.co.quarator.smpan.i.callbacks.PipelineBuilder;

public final class PlayerStateFactory {
    private final PipelineBuilder source;

    public PlayerStateFactory(PipelineBuilder source) {
        this.source = source;
    }

    public PlayerState createState() {
        PlayerState state = new PlayerState();
        state.ready = source != null && source.hasSubtitleRenderer();
        return state;
    }
}
