/*
 * Immutable event pairing a MediaChunk bitrate with a float aspect ratio. Only the bitrate has a
 * getter.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * Bus event: the bitrate of the video now loading and its aspect ratio.
 */
public final class ProgressEvent {
    private final MediaChunk bitrate;
    private final float aspectRatio;

    public ProgressEvent(MediaChunk bitrate, float aspectRatio) {
        this.bitrate = bitrate;
        this.aspectRatio = aspectRatio;
    }

    public MediaChunk getBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        // Example output: Video bitrate 1500kbps, aspect ratio 1.5, where the bitrate text comes
        // from MediaChunk's toString.
        return "Video bitrate " + bitrate + ", aspect ratio " + aspectRatio;
    }
}
