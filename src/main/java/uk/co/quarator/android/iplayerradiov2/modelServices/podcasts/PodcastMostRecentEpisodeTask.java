package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;

/**
 * Podcasts can have multiple episodes. Given a short title, loads the episodes of the podcast series and yields the first one.
 */
public final class PodcastMostRecentEpisodeTask extends ChainedModelLoaderTask<List<PodcastEpisode>, PodcastEpisode> {

	private String shortTitle;
	private PodcastAllEpisodesTask.PodcastEpisodeTaskProvider podcastEpisodeTaskProvider;

	/**
	 * @param shortTitle the short title of the podcast series being queried.
	 * @param podcastEpisodeTaskProvider supplies the tasks used to load the episodes.
	 */
	public PodcastMostRecentEpisodeTask(String shortTitle, PodcastAllEpisodesTask.PodcastEpisodeTaskProvider podcastEpisodeTaskProvider) {
		this.shortTitle = shortTitle;
		this.podcastEpisodeTaskProvider = podcastEpisodeTaskProvider;
	}

	@Override
	protected TaskQueue<List<PodcastEpisode>> getModelLoaderTask() {
		// A fresh all-episodes task is built on each call, so every run of this chain loads the
		// series again.
		return new PodcastAllEpisodesTask(shortTitle, podcastEpisodeTaskProvider);
	}

	@Override
	protected TaskQueue<PodcastEpisode> getNextModelLoaderTask(List<PodcastEpisode> previousResult) throws TaskCreationFailedException {
		// An empty episode list fails the chain with a DetailedDataException instead of yielding a
		// null episode; index 0 is taken as the most recent, so the order of the loaded list
		// decides which episode is returned.
		if (previousResult.size() > 0) {
			return PodcastEpisodeWrapperTask.createSuccessTask(previousResult.get(0));
		} else {
			throw new TaskCreationFailedException(new DetailedDataException());
		}
	}
}
