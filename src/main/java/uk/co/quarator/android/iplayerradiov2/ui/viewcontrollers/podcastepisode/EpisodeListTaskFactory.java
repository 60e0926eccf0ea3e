/*
 * Creates a new episode-list task on each call; EpisodeListViewController calls it every time it
 * loads.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public interface EpisodeListTaskFactory {

    ServiceTask<List<PodcastEpisode>> createTask();
}
