/*
 * Finds one podcast episode by id. It looks first in an EpisodeLookup store; if the store throws
 * EpisodeNotFoundException, it loads the series' episode list through PodcastServices and searches
 * that. The callbacks default to no-op objects and an always-true condition, so start may be
 * called without setting any of them. Both paths report through the same three fields, read when a
 * result arrives rather than when start runs.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.NullWhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.EpisodeLookup;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

class PodcastEpisodeWithSeriesIdTask implements ServiceTask<PodcastEpisode> {

    /**
     * The setters below replace these defaults and return this for chaining.
     */
    private ServiceTask.WhenFinished<PodcastEpisode> whenFinished = NullWhenFinished.getNullWhenFinished();
    private ServiceTask.OnException onException = ServiceTask.nullOnException;
    private ServiceTask.Condition doWhile = ServiceTask.alwaysTrue;
    private final EpisodeLookup podcastEpisodeStore;
    private final String podcastId;
    private final String seriesId;
    private final TaskQueue queue;
    private final PodcastServices podcastServices;

    public PodcastEpisodeWithSeriesIdTask(String podcastId, String seriesId, TaskQueue queue, EpisodeLookup podcastEpisodeStore,
                                          PodcastServices podcastServices) {
        this.podcastId = podcastId;
        this.seriesId = seriesId;
        this.queue = queue;
        this.podcastEpisodeStore = podcastEpisodeStore;
        this.podcastServices = podcastServices;
    }

    @Override
    public ServiceTask<PodcastEpisode> whenFinished(ServiceTask.WhenFinished<PodcastEpisode> whenFinished) {
        this.whenFinished = whenFinished;
        return this;
    }

    @Override
    public ServiceTask<PodcastEpisode> onException(ServiceTask.OnException onException) {
        this.onException = onException;
        return this;
    }

    @Override
    public ServiceTask<PodcastEpisode> doWhile(ServiceTask.Condition doWhile) {
        this.doWhile = doWhile;
        return this;
    }

    @Override
    public void start() {
        try {
            // The store lookup runs synchronously inside start. A hit is wrapped in a success task
            // whose enqueue delivers at once on the current thread instead of posting to the
            // queue.
            PodcastEpisodeWrapperTask podcastEpisodeWrapperTask = PodcastEpisodeWrapperTask.createSuccessTask(podcastEpisodeStore.getEpisode(podcastId));
            podcastEpisodeWrapperTask.setOnModelLoadedListener(new ModelLoadedListener<PodcastEpisode>() {
                @Override
                public void onModelLoaded(PodcastEpisode model) {
                    whenFinished.whenFinished(model);
                }
            });

            podcastEpisodeWrapperTask.setOnErrorListener(new ErrorListener() {
                @Override
                public void onError(BaseDataException exception) {
                    onException.onException(exception);
                }
            });

            podcastEpisodeWrapperTask.setValidityChecker(new ValidityCheck() {
                @Override
                public boolean isValid() {
                    // The wrapper checks this before delivering; if it returns false the episode
                    // is dropped and neither callback runs.
                    return doWhile.isTrue();
                }
            });

            // Delivers synchronously, because the wrapper's enqueue ignores the queue.
            podcastEpisodeWrapperTask.enqueue(queue);
        } catch (EpisodeLookup.EpisodeNotFoundException e) {
            // Not in the store yet: load the whole series and look for the episode there
            podcastServices.createPodcastEpisodeListTask(seriesId, queue)
                    .whenFinished(new ServiceTask.WhenFinished<List<PodcastEpisode>>() {
                        @Override
                        public void whenFinished(List<PodcastEpisode> model) {
                            onPodcastEpisodeListLoaded(model);
                        }
                    })
                    .onException(new OnException() {
                        // These wrappers read the fields each time they fire, so handlers set by a
                        // later call to onException or doWhile are still used.
                        @Override
                        public void onException(Exception exception) {
                            PodcastEpisodeWithSeriesIdTask.this.onException.onException(exception);
                        }
                    })
                    .doWhile(new Condition() {
                        @Override
                        public boolean isTrue() {
                            return doWhile.isTrue();
                        }
                    })
                    .start();
        }
    }

    /**
     * If the loaded list lacks the id, the failure is a DetailedDataException with no message.
     */
    private void onPodcastEpisodeListLoaded(List<PodcastEpisode> podcastEpisodeList) {

        PodcastEpisode podcastEpisode = findEpisodeWithId(podcastEpisodeList);

        if (podcastEpisode != null) {
            whenFinished.whenFinished(podcastEpisode);
        } else {
            onException.onException(new DetailedDataException());
        }
    }

    /**
     * Linear scan returning the first episode whose id equals podcastId. An episode with a null id
     * is skipped, but podcastId itself must not be null.
     */
    private PodcastEpisode findEpisodeWithId(List<PodcastEpisode> podcastEpisodeList) {
        for (PodcastEpisode episode : podcastEpisodeList) {
            if (podcastId.equals(episode.getId())) {
                return episode;
            }
        }
        return null;
    }
}
