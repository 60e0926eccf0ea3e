/*
 * Adapts the renderer builder's chunk callback onto a PlayerEventSink: every MediaChunk passed to
 * onResult is wrapped in a new ChunkEvent and forwarded at once, with no buffering or filtering.
 */
package uk.co.quarator.smpan.exoplayer;

import uk.co.quarator.smpan.playback.control.PlayerEventSink;
import uk.co.quarator.smpan.playback.model.ChunkEvent;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;

class ChunkEventForwarder implements RendererBuilder.ChunkEventListener {
    private final PlayerEventSink sink;

    public ChunkEventForwarder(PlayerEventSink sink) {
        this.sink = sink;
    }

    @Override public void onResult(MediaChunk mediaChunk) {
        ChunkEvent chunkEvent = new ChunkEvent(mediaChunk);
        sink.onChunkEvent(chunkEvent);
    }
}
