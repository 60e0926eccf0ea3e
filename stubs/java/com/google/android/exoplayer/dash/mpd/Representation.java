// Stand-in for ExoPlayer r1's dash.mpd.Representation (r1 is not served).
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

public final class Representation {
    private final Format format;

    public Representation(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }
}
