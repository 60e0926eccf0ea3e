// Stand-in for ExoPlayer r1's MediaCodecTrackRenderer (r1 is not served).
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    private final SampleSource source;

    MediaCodecTrackRenderer(SampleSource source) {
        this.source = source;
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
