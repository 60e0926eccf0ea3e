package uk.co.quarator.android.iplayerradiov2.podcast.cache;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

/**
 * Finds podcast episodes by id and drops cached copies of given episodes.
 */
public interface EpisodeLookup {

    void evictAll(List<PodcastEpisode> episodes);

    /**
     * Throws rather than returning null when no episode with this id exists.
     */
    PodcastEpisode getEpisode(String episodeId) throws EpisodeNotFoundException;

    class EpisodeNotFoundException extends Exception {
    }
}
