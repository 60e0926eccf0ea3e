/*
 * Read-only view of an episode's identity, titles, station, duration, size and local image and
 * audio paths.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.status;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface EpisodeDetails {
    String getPodcastId();

    String getImageFile();

    String getPodcastFile();

    String getEpisodeTitle();

    long getDuration();

    StationId getStationId();

    String getSeriesTitle();

    long getFileSize();

}
