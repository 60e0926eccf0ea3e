package uk.co.quarator.android.iplayerradiov2.podcast.cache;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

/**
 * Finds podcast episodes by id and saves given episodes, dropping their cached copies.
 */
public interface EpisodeLookup {

    void saveAll(List<PodcastEpisode> episodes);

    /**
     * Throws rather than returning null when no episode with this id exists.
     */
    PodcastEpisode getEpisode(String episodeId) throws EpisodeNotFoundException;

    class EpisodeNotFoundException extends Exception {
    }
}
