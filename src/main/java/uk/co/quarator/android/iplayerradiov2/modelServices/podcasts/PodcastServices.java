/*
 * Declares the podcast operations the app can request. Each one returns a ServiceTask that runs on
 * the given TaskQueue and reports its result asynchronously rather than returning it directly. The
 * operations fall into three groups: single-episode lookups, series and episode images, and lists
 * of podcasts or episodes. The implementation builds each task and leaves it to the caller to
 * start it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.PodcastEpisodeWithImageUrls;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface PodcastServices {
	/**
	 * @param storeId the identifier of the episode in the local episode store.
	 * @return a ServiceTask that returns the episode's metadata
	 */
	ServiceTask<PodcastEpisode> createPodcastEpisodeTask(String storeId, TaskQueue taskQueue);

	/**
	 * This is a variant of createPodcastEpisodeTask that also receives the episode's series id.
	 */
	ServiceTask<PodcastEpisode> createPodcastEpisodeTaskWithSeriesIdBackup(String storeId, String seriesId, TaskQueue taskQueue);

	public ServiceTask<BitmapHolder> createPodcastSeriesImageTask(String imageUrl, TaskQueue taskQueue);

	public ServiceTask<BitmapHolder> createPodcastEpisodeImageTask(String storeId, TaskQueue taskQueue);

	/**
	 * The implementation treats seriesId as a short title, loads that series' episodes and yields
	 * the first one. It fails with a DetailedDataException when the list is empty.
	 */
	public ServiceTask<PodcastEpisode> createMostRecentPodcastFromSeriesTask(String seriesId, TaskQueue taskQueue);

	public ServiceTask<List<Podcast>> createStationPodcastsWithAvailableEpisodesTask(String stationGuid, TaskQueue taskQueue);

	public ServiceTask<List<Podcast>> createFeaturedPodcastsWithAvailableEpisodesTask(TaskQueue taskQueue);

	/**
	 * @return a subscribable future object that returns the series' episodes when finished
	 */
	public ServiceTask<List<PodcastEpisode>> createPodcastEpisodeListTask(String seriesId, TaskQueue queue);

	/**
	 * episodeId is looked up first, and the list is then built from the episode it resolves to.
	 */
	public ServiceTask<List<PodcastEpisode>> createPodcastEpisodeListFromPodcastEpisodeTask(String episodeId, TaskQueue queue);

	/**
	 * id is an episode store id. The result pairs the episode with an episode image URI and a
	 * station image URI.
	 */
	public abstract ServiceTask<PodcastEpisodeWithImageUrls> createPodcastEpisodeWithImageUrlsTask(String id, TaskQueue queue);
}
