/*
 * Holds up to ten recently used episodes keyed by episode id, and signals absence with a checked
 * exception instead of returning null.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.cache;

import android.util.LruCache;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class PodcastEpisodeCache {

    /**
     * LruCache counts each entry as size 1 by default, so the eleventh distinct put drops the
     * least recently used episode.
     */
    final LruCache<String, PodcastEpisode> episodes = new LruCache<>(10);

    public void evict(PodcastEpisode episode) {
        episodes.remove(episode.getId());
    }

    public void evictAll(List<PodcastEpisode> episodes) {
        for (PodcastEpisode episode : episodes) {
            this.episodes.remove(episode.getId());
        }
    }

    public PodcastEpisode get(String episodeId) throws CacheMissException {
        PodcastEpisode episode = episodes.get(episodeId);
        if (episode == null) throw new CacheMissException();
        return episode;
    }

    public void put(PodcastEpisode episode) {
        episodes.put(episode.getId(), episode);
    }

    /**
     * Extends Throwable, so it is checked and callers must catch or declare it.
     */
    public final class CacheMissException extends Throwable {
    }

}
