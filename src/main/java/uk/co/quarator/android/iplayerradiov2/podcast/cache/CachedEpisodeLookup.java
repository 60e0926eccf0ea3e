/*
 * Reads podcast episodes through a small in-memory cache backed by an SQLite store. Writes go to
 * the store first, then the cached copies are dropped so the next read reloads them.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.cache;

import android.content.Context;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class CachedEpisodeLookup implements EpisodeLookup {

    private final PodcastEpisodeCache cache;
    private final PodcastEpisodeDatabase store;

    public CachedEpisodeLookup(Context applicationContext) {
        cache = new PodcastEpisodeCache();
        store = new PodcastEpisodeDatabase(applicationContext);

    }

    public void save(PodcastEpisode episode) {
        store.save(episode);
        // Evicting rather than updating means the next getEpisode reads the saved row from the
        // store.
        cache.evict(episode);//invalidate
    }

    @Override
    public void saveAll(List<PodcastEpisode> episodes) {
        // The episodes are persisted before they are evicted, keeping cache and store consistent.
        store.saveAll(episodes);
        cache.evictAll(episodes);
    }

    @Override
    public PodcastEpisode getEpisode(String episodeId) throws EpisodeNotFoundException {
        try {
            return cache.get(episodeId);
        } catch (PodcastEpisodeCache.CacheMissException e) {
            // A store miss throws EpisodeNotFoundException out of the catch block, so nothing is
            // cached for unknown ids.
            final PodcastEpisode episode = fetchFromStore(episodeId);
            // Only store hits are cached, which fills an LRU slot for later reads.
            cache.put(episode);
            return episode;
        }
    }

    private PodcastEpisode fetchFromStore(String episodeId) throws EpisodeNotFoundException {
        final PodcastEpisode episode = store.findEpisode(episodeId);
        if (episode == null) throw new EpisodeNotFoundException();
        return episode;
    }

}
