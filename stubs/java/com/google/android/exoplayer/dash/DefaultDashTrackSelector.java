// Stand-in for ExoPlayer r1's dash.DefaultDashTrackSelector (r1 is not served): picks the first
// representation of the first adaptation set of its type.
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

public final class DefaultDashTrackSelector implements DashTrackSelector {
    private final int type;

    private DefaultDashTrackSelector(int type) {
        this.type = type;
    }

    /**
     * context and both filter flags are ignored, so no representation is dropped for the device,
     * unlike ExoPlayer's selector.
     */
    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_VIDEO);
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_AUDIO);
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) {
        int index = manifest.getPeriod(periodIndex).getAdaptationSetIndex(type);
        if (index != -1) {
            output.fixedTrack(manifest, periodIndex, index, 0);
        }
    }
}
