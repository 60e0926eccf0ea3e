// Stand-in for ExoPlayer r1's MediaCodecSelector (r1 is not served).
package com.google.android.exoplayer;

public final class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
