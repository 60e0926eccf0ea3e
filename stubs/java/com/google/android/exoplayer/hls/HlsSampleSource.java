// Stand-in for ExoPlayer r1's hls.HlsSampleSource (r1 is not served).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.SampleSource;

public final class HlsSampleSource implements SampleSource {
    public HlsSampleSource(HlsChunkSource chunkSource, boolean frameAccurate, int downstreamRendererCount) {
    }
}
