/*
 * Given a task that loads one podcast episode, loads every episode of that episode's series.
 * Callers set whenFinished, onException and doWhile, then call start, which only runs the episode
 * task. When the episode arrives, a PodcastAllEpisodesTask for its series id is wrapped in a
 * ServiceTaskAdapter on the stored queue and started, and its list goes to the caller's callback.
 * The condition and the exception handler apply to both stages.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class MorePodcastsFromPodcastEpisodeTask implements ServiceTask<List<PodcastEpisode>> {


    private final ServiceTask<PodcastEpisode> podcastEpisodeTask;
    private final PodcastAllEpisodesTask.PodcastEpisodeTaskProvider podcastEpisodeTaskProvider;
    private final TaskQueue queue;
    private ServiceTask.Condition continueCondition;
    private ServiceTask.OnException onException;

    public MorePodcastsFromPodcastEpisodeTask(ServiceTask<PodcastEpisode> podcastEpisodeTask,
                                              PodcastAllEpisodesTask.PodcastEpisodeTaskProvider podcastEpisodeTaskProvider, TaskQueue queue) {
        this.podcastEpisodeTask = podcastEpisodeTask;
        this.podcastEpisodeTaskProvider = podcastEpisodeTaskProvider;
        this.queue = queue;
    }

    @Override
    public ServiceTask<List<PodcastEpisode>> whenFinished(final ServiceTask.WhenFinished<List<PodcastEpisode>> whenFinished) {
        podcastEpisodeTask.whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode model) {
                // continueCondition and onException are read when the episode arrives, not when
                // whenFinished is called, so setting them in either order before then still
                // reaches this second stage.
                new ServiceTaskAdapter<List<PodcastEpisode>>(new PodcastAllEpisodesTask(model.getSeriesId(), podcastEpisodeTaskProvider), queue)
                        .whenFinished(new ServiceTask.WhenFinished<List<PodcastEpisode>>() {
                            @Override
                            public void whenFinished(List<PodcastEpisode> model) {
                                whenFinished.whenFinished(model);
                            }
                        })
                        .doWhile(continueCondition)
                        .onException(onException)
                        .start();
            }
        });

        return this;
    }

    @Override
    public ServiceTask<List<PodcastEpisode>> onException(OnException onException) {
        this.onException = onException;
        // Also passed to the episode task, so a failure in either stage reaches the same handler.
        podcastEpisodeTask.onException(onException);
        return this;
    }

    @Override
    public ServiceTask<List<PodcastEpisode>> doWhile(Condition continueCondition) {
        this.continueCondition = continueCondition;
        podcastEpisodeTask.doWhile(continueCondition);
        return this;
    }

    @Override
    public void start() {
        podcastEpisodeTask.start();
    }
}
