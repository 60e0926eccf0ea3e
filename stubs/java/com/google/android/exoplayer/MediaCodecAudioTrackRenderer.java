// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer (r1 is not served).
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector) {
        super(source);
    }
}
