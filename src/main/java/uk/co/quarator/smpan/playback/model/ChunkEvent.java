/*
 * Immutable event wrapping one MediaChunk. getBitrate returns that object exactly as stored,
 * including null.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * Bus event: the bitrate of the audio chunks now loading.
 */
public final class ChunkEvent {
    private final MediaChunk bitrate;

    public ChunkEvent(MediaChunk bitrate) {
        this.bitrate = bitrate;
    }

    public MediaChunk getBitrate() {
        return bitrate;
    }
}
