/*
 * Loads one podcast episode by id through a service task on the shared task queue, and hands the
 * episode or the exception to the caller's callback. Each load takes a flag from the scope and
 * uses it as the task's doWhile condition, and cancel resets that scope.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisodeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.Flag;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FlagHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class PodcastEpisodeLoader implements ModelViewController.ModelLoader<PodcastEpisode, PodcastEpisodeId> {

    private final PodcastServices podcastServices;
    private final TaskQueue taskExecutor;
    private FlagHolder scope = new FlagHolder();

    public PodcastEpisodeLoader(Dependencies dependencies) {
        this.podcastServices = dependencies.getModelServices().getPodcastServices();
        this.taskExecutor = dependencies.getConfigProvider();
    }

    @Override
    public void load(PodcastEpisodeId episodeId, final ModelViewController.ModelLoader.LoadCallback<PodcastEpisode> callback) {
        // Each load gets its own flag, which the condition below captures.
        final Flag flag = scope.flag();
        // The service takes the episode id as its string value.
        podcastServices.createPodcastEpisodeTask(episodeId.stringValue(), taskExecutor)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return flag.isActive();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        // Failures go to onError with the exception as thrown; nothing here
                        // retries or substitutes a value.
                        callback.onError(ex);
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {

                    @Override
                    public void whenFinished(PodcastEpisode episode) {
                        deliver(episode);
                    }

                    void deliver(PodcastEpisode episode) {
                        // The episode from the service is passed through unchanged.
                        callback.onLoaded(episode);
                    }
                })
                .start();
    }

    @Override
    public void cancel() {
        scope.reset();
    }
}
