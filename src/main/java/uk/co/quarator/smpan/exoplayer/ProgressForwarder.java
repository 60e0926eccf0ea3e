/*
 * Turns renderer progress callbacks into ProgressEvents on a PlayerEventSink, replacing width and
 * height by their float ratio.
 */
package uk.co.quarator.smpan.exoplayer;

import uk.co.quarator.smpan.playback.control.PlayerEventSink;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;

class ProgressForwarder implements RendererBuilder.ProgressListener {
    private final PlayerEventSink sink;

    public ProgressForwarder(PlayerEventSink sink) {
        this.sink = sink;
    }

    @Override public void onProgress(int width, int height, MediaChunk mediaChunk) {
        // Float division, e.g. 1920 by 1080 gives about 1.778; a zero height yields infinity or
        // NaN, not an exception.
        ProgressEvent progressEvent = new ProgressEvent(mediaChunk, (float)width/(float)height);
        sink.onProgressEvent(progressEvent);
    }
}
