/*
 * Holds the two podcast titles that DownloadAnalytics sends as podcast_title and
 * podcast_episode_title. They are copied once at construction from either a downloaded episode's
 * EpisodeDetails or a PodcastEpisode, so both sources produce the same parameters.
 */
package uk.co.quarator.android.iplayerradiov2.j.analytics;

import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

class PodcastEpisodeInfo {
    
    private final String seriesTitle;
    private final String episodeTitle;
    
    private PodcastEpisodeInfo(String seriesTitle, String episodeTitle) {
        super();
        this.seriesTitle = seriesTitle;
        this.episodeTitle = episodeTitle;
    }

    public PodcastEpisodeInfo(EpisodeDetails episode) {
        this(episode.getSeriesTitle(), episode.getEpisodeTitle());
    }

    public PodcastEpisodeInfo(PodcastEpisode episode) {
        this(episode.getSeriesTitle(), episode.getEpisodeTitle());
    }
    
    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }
    
}
