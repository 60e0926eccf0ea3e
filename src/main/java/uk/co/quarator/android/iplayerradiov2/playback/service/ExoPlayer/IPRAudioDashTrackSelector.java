/*
 * Picks one fixed audio track in a DASH period: the representation whose bitrate is closest to the
 * preferred bitrate for the current network. Every representation in every adaptation set is
 * compared, and the winner is passed to Output.fixedTrack, so no adaptive switching takes place.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;

public final class IPRAudioDashTrackSelector implements DashTrackSelector {

    private PreferredBitrateProvider preferredBitrateProvider;

    public IPRAudioDashTrackSelector(PreferredBitrateProvider preferredBitrateProvider)
    {
        this.preferredBitrateProvider = preferredBitrateProvider;
    }

    @Override
    public void selectTracks(MediaPresentationDescription mpd, int periodIndex, Output output)
    {
        Period period = mpd.getPeriod(periodIndex);
        int preferred = preferredBitrateProvider.getPreferredBitrateBps();
        int trackGroup = -1;
        int trackIndex = -1;
        // The value -1 marks that no candidate has been found yet. Any real difference is zero or
        // more.
        int smallestDiff = -1;

        for (int i = 0; i < period.adaptationSets.size(); i++)
        {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            if (adaptationSet.type != AdaptationSet.TYPE_AUDIO)
            {
                // A single non-audio adaptation set aborts the whole selection with no track
                // chosen.
                throw new UnsupportedOperationException("Only audio formats are supported by this track selector");
            }
            for (int j = 0; j < adaptationSet.representations.size(); j++)
            {
                Representation representation = adaptationSet.representations.get(j);
                int diff = Math.abs(preferred - representation.getFormat().bitrate);
                // The <= comparison sends ties to the later representation. Example: with a
                // preferred rate of 128000 and representations at 96000 and 160000, both differ by
                // 32000, and the 160000 one is chosen.
                if (diff <= smallestDiff || smallestDiff == -1)
                {
                    trackGroup = i;
                    trackIndex = j;
                    smallestDiff = diff;
                }
            }
        }

        // If the period has no representations, trackGroup and trackIndex are still -1 when passed
        // here.
        output.fixedTrack(mpd, periodIndex, trackGroup, trackIndex);
    }
}
