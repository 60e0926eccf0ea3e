// Stand-in for ExoPlayer r1's hls.HlsPlaylist (r1 is not served): the playlist's lines.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsPlaylist {
    public final String baseUri;
    public final List<String> lines;

    HlsPlaylist(String baseUri, List<String> lines) {
        this.baseUri = baseUri;
        this.lines = lines;
    }
}
