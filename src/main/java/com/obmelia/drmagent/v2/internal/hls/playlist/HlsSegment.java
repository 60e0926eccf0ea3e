/*
 * Holds one URL named by a playlist and downloads it anew through HttpExecutor on every getData
 * call; no bytes are kept between calls.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.HttpExecutor;

import java.net.URL;

/**
 * A resource an HLS playlist names (a media segment, or the header of its key), fetched on demand.
 */
public class HlsSegment {

    private final URL url;

    public HlsSegment(URL url) {
        this.url = url;
    }

    public byte[] getData() {
        return HttpExecutor.fetch(url, 0);
    }
}
