// Stand-in for ExoPlayer r1's dash.mpd.AdaptationSet (r1 is not served).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

/**
 * Unlike r1's class, no id or content protections are kept.
 */
public final class AdaptationSet {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations;
    }
}
