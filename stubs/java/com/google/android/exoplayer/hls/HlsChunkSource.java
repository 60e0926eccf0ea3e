// Stand-in for ExoPlayer r1's hls.HlsChunkSource (r1 is not served): loads no chunks.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

public final class HlsChunkSource {
    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist, DefaultBandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode) {
    }
}
