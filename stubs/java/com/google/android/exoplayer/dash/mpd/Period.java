// Stand-in for ExoPlayer r1's dash.mpd.Period (r1 is not served).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public final class Period {
    public final List<AdaptationSet> adaptationSets;

    public Period(List<AdaptationSet> adaptationSets) {
        this.adaptationSets = adaptationSets;
    }

    /**
     * The index of the first adaptation set of the type, or -1 when there is none.
     */
    public int getAdaptationSetIndex(int type) {
        for (int i = 0; i < adaptationSets.size(); i++) {
            if (adaptationSets.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
