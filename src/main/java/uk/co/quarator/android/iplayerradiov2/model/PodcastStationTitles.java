/*
 * Fills in each podcast's station name in place by looking up its station id in a StationsList and
 * taking that station's short title.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

public final class PodcastStationTitles {

    public static void safeSetStationTitlesOnPodcastss(Iterable<Podcast> podcats, StationsList stations) {
        for (Podcast podcast : podcats) {
            safeSetStationTitleOnPodcast(podcast, stations);
        }
    }

    public static void safeSetStationTitleOnPodcast(Podcast podcast, StationsList stations) {
        String stationName = "";
        try {
            // Because the not-found exception is caught here, one unknown station id does not stop
            // the loop over the remaining podcasts.
            stationName = stations.getStation(new StationId(podcast.getStationId())).getShortTitle();
        } catch (StationsList.StationNotFoundException e) {
            //ignore - the station name is left empty
        }
        podcast.setStationName(stationName);
    }

}
