// Stand-in for ExoPlayer r1's dash.DashTrackSelector (r1 is not served).
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.io.IOException;

public interface DashTrackSelector {

    /**
     * Unlike r1, this Output has no adaptiveTrack callback.
     */
    interface Output {
        void fixedTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int representationIndex);
    }

    void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws IOException;
}
