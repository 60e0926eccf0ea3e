/*
 * Implements PodcastServices by building data-access tasks and adapting them onto the caller's
 * scheduling queue. Two TaskQueue types are in use: the dataaccess.feed one is the unit of work,
 * usually a ModelLoader over a feed taken from the FeedManager, and the tasks one is where
 * ServiceTaskAdapter schedules it. The constructor builds one PodcastEpisodeTaskProvider that
 * every episode-list task shares. It gives them the full podcasts feed and per-series RSS feeds,
 * and it saves every loaded episode list into the episode store. Single-episode lookups read from
 * that same store. As a result, which ids resolve depends on what has been saved there.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import android.net.Uri;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrl;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.LocalImageServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.PodcastEpisodeWithImageUrls;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.EpisodeLookup;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class PodcastServicesImpl implements PodcastServices {

	private static final String TAG = PodcastServicesImpl.class.getSimpleName();
	private FeedManager feedManager;
	private DownloadManager downloadManager;
	private PodcastAllEpisodesTask.PodcastEpisodeTaskProvider podcastEpisodeTaskProvider;
	/**
	 * This store is written by addAllEpisodesToMap and read by createPodcastEpisodeTask and the
	 * episode-with-series task.
	 */
	private EpisodeLookup podcastEpisodeStore;

	public PodcastServicesImpl(DownloadManager downloadManager, FeedManager feedManager, EpisodeLookup episodeLookup) {
		this.downloadManager = downloadManager;
		this.feedManager = feedManager;
		this.podcastEpisodeStore = episodeLookup;
		// The anonymous provider calls back into this instance, so every episode task shares the
		// same feeds and store.
		this.podcastEpisodeTaskProvider = new PodcastAllEpisodesTask.PodcastEpisodeTaskProvider() {

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> createAllPodcastsTask() {
				return PodcastServicesImpl.this.createAllPodcastsTask();
			}

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastSeries> createPodcastSeriesTask(String rssFeedUrl) {
				return PodcastServicesImpl.this.createPodcastSeriesTask(rssFeedUrl);
			}

			@Override
			public void addAllEpisodesToMap(List<PodcastEpisode> allEpisodes) {
				// Despite the method name, every loaded episode is handed to saveAll on the
				// episode store.
				PodcastServicesImpl.this.podcastEpisodeStore.saveAll(allEpisodes);
			}
		};
	}

	/**
	 * FeedManager doubles as the ResponseProvider that ModelLoader needs; the other loaders in
	 * this class pass feedManager to it directly.
	 */
	private ResponseProvider getTryTokenFactory() {
		return this.feedManager;
	}

	@Override
	public ServiceTask<PodcastEpisode> createMostRecentPodcastFromSeriesTask(String podcastSeriesName, TaskQueue taskQueue) {
		// The series name is used as the short title that PodcastAllEpisodesTask loads. The
		// chained task then yields element 0 of that list or fails if the list is empty.
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastEpisode> mostRecentEpisodeTask = new PodcastMostRecentEpisodeTask(podcastSeriesName, this.podcastEpisodeTaskProvider);
		return new ServiceTaskAdapter<PodcastEpisode>(mostRecentEpisodeTask, taskQueue);
	}

	@Override
	public ServiceTask<PodcastEpisode> createPodcastEpisodeTask(String podcastEpisodeId, TaskQueue taskQueue) {
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastEpisode> rawPodcastTask;
		try {
			// The lookup runs now, when the task is created, not when it starts. The task
			// therefore reflects the contents of the store at the moment of this call.
			PodcastEpisode episode = this.podcastEpisodeStore.getEpisode(podcastEpisodeId);
			rawPodcastTask = PodcastEpisodeWrapperTask.createSuccessTask(episode);
		} catch (EpisodeLookup.EpisodeNotFoundException e) {
			// A missing id throws nothing here. The failure is stored in the task and delivered
			// when the task runs.
			rawPodcastTask = PodcastEpisodeWrapperTask.createFailureTask(e);
		}
		return new ServiceTaskAdapter<PodcastEpisode>(rawPodcastTask, taskQueue);
	}

	@Override
	public ServiceTask<BitmapHolder> createPodcastEpisodeImageTask(String podcastEpisodeId, final TaskQueue taskQueue) {

		// The callbacks give the image task access to the episode, its download details, remote
		// image loading and local file loading. Any ServiceTask it creates uses the caller's
		// queue.
		return new WrappedDownloadedPodcastImageTask(new WrappedDownloadedPodcastImageTask.WrappedDownloadedPodcastImageTaskProvider() {

			@Override
			public ServiceTask<PodcastEpisode> createPodcastEpisodeTask(String episodeId) {
				return PodcastServicesImpl.this.createPodcastEpisodeTask(episodeId, taskQueue);
			}

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createPodcastImageTask(String imageUrl) {
				return PodcastServicesImpl.this.createPodcastImageTask(imageUrl);
			}

			@Override
			public EpisodeDetails getCompletedPodcast(String podcastEpisodeId) throws DetailedDataException {
				return downloadManager.getEpisodeDetails(podcastEpisodeId);
			}

			@Override
			public ServiceTask<BitmapHolder> getLocalImageTask(String filePath, TaskQueue taskQueue) {
				// The local bitmap is loaded using the maximum podcast image size from the feed
				// context's settings.
				return new LocalImageServiceTask(filePath, feedManager.getFeedContext().getMaxPodcastImageSize(), taskQueue);
			}
		}, podcastEpisodeId, taskQueue);
	}

	@Override
	public ServiceTask<PodcastEpisode> createPodcastEpisodeTaskWithSeriesIdBackup(String episodeId, String seriesId, TaskQueue taskQueue) {
		// Passing this lets the task fall back on these services when the store lookup is not
		// enough.
		return new PodcastEpisodeWithSeriesIdTask(episodeId, seriesId, taskQueue, podcastEpisodeStore, this);
	}

	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createPodcastImageTask(String imageUrl) {
		PodcastImageFeed.Params params = new PodcastImageFeed.Params();
		params.imageUrl = imageUrl;
		ModelFeed feed = this.feedManager.getFeed(PodcastImageFeed.class);
		// A new ModelLoader is created on each call, so each image request is a separate task.
		return new ModelLoader<>(feed, params, getTryTokenFactory());
	}

	@Override
	public ServiceTask<BitmapHolder> createPodcastSeriesImageTask(String imageUrl, TaskQueue taskQueue) {
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> podcastImageTask = createPodcastImageTask(imageUrl);
		return new ServiceTaskAdapter<BitmapHolder>(podcastImageTask, taskQueue);
	}

	@Override
	public ServiceTask<List<Podcast>> createStationPodcastsWithAvailableEpisodesTask(String stationGuid, TaskQueue taskQueue) {
		// The provider supplies only the all-podcasts task; selecting the station's podcasts
		// happens inside StationPodcastsWithAvailableEpisodesTask.
		StationPodcastsWithAvailableEpisodesTask.StationPodcastsTaskProvider completePodcastsTaskFactory = new StationPodcastsWithAvailableEpisodesTask.StationPodcastsTaskProvider() {

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> getAllPodcastsTask() {
				return createAllPodcastsTask();
			}
		};
		StationPodcastsWithAvailableEpisodesTask stationPodcastsTask = new StationPodcastsWithAvailableEpisodesTask(stationGuid, completePodcastsTaskFactory);
		return new ServiceTaskAdapter<List<Podcast>>(stationPodcastsTask, taskQueue);
	}

	@Override
	public ServiceTask<List<Podcast>> createFeaturedPodcastsWithAvailableEpisodesTask(TaskQueue taskQueue) {
		PodcastHighlightsWithAvailableEpisodesTask.PodcastHighlightsTaskProvider podcastHighlightsTaskFactory = new PodcastHighlightsWithAvailableEpisodesTask.PodcastHighlightsTaskProvider() {

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> getAllPodcastsTask() {
				return createAllPodcastsTask();
			}

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<String>> getFeaturedPodcastIdsTask() {
				return createFeaturedPodcastsTask();
			}

		};
		// The highlights and the stations list load as two independent tasks on the same queue.
		// The wrapper below reports the podcasts only after both have finished and station titles
		// have been filled in.
		ServiceTaskAdapter<List<Podcast>> podcastTask = new ServiceTaskAdapter<List<Podcast>>(
				new PodcastHighlightsWithAvailableEpisodesTask(podcastHighlightsTaskFactory), taskQueue);
		ServiceTaskAdapter<StationsList> stationListTask = new ServiceTaskAdapter<StationsList>(new StationsListTask(this.feedManager), taskQueue);
		return new PodcastStationNameTaskWrapper(podcastTask, stationListTask);
	}

	@Override
	public ServiceTask<List<PodcastEpisode>> createPodcastEpisodeListTask(String shortTitle, TaskQueue taskQueue) {
		// shortTitle selects the series; the shared provider also saves every loaded episode into
		// the store.
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<PodcastEpisode>> rawPodcastTask = new PodcastAllEpisodesTask(shortTitle, this.podcastEpisodeTaskProvider);
		return new ServiceTaskAdapter<List<PodcastEpisode>>(rawPodcastTask, taskQueue);
	}

	@Override
	public ServiceTask<List<PodcastEpisode>> createPodcastEpisodeListFromPodcastEpisodeTask(String episodeId, TaskQueue taskQueue) {
		// The episode is resolved from the store first, and MorePodcastsFromPodcastEpisodeTask
		// then uses it together with the shared provider.
		ServiceTask<PodcastEpisode> podcastEpisodeTask = createPodcastEpisodeTask(episodeId, taskQueue);
		return new MorePodcastsFromPodcastEpisodeTask(podcastEpisodeTask, this.podcastEpisodeTaskProvider, taskQueue);
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastSeries> createPodcastSeriesTask(String seriesUrl) {
		// The cast depends on getFeed returning the instance registered for PodcastSeriesFeed.
		PodcastSeriesFeed feed = (PodcastSeriesFeed) this.feedManager.getFeed(PodcastSeriesFeed.class);
		ModelFeed.FeedParams params = PodcastSeriesFeed.createParams(seriesUrl);
		return new ModelLoader<>(feed, params, this.feedManager);
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> createAllPodcastsTask() {
		PodcastsFeed podcastsFeed = (PodcastsFeed) this.feedManager.getFeed(PodcastsFeed.class);
		// Plain FeedParams suffice because PodcastsFeed reads only storageHint and builds its URL
		// from config.
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		return new ModelLoader<>(podcastsFeed, feedParams, this.feedManager);
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<String>> createFeaturedPodcastsTask() {
		FeaturedPodcastsFeed podcastsFeed = (FeaturedPodcastsFeed) this.feedManager.getFeed(FeaturedPodcastsFeed.class);
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		return new ModelLoader<>(podcastsFeed, feedParams, this.feedManager);
	}

	@Override
	public ServiceTask<PodcastEpisodeWithImageUrls> createPodcastEpisodeWithImageUrlsTask(String episodeId, TaskQueue taskQueue) {
		// The episode is resolved from the store, and the wrapper converts it once that task
		// succeeds.
		return new PodcastImageUrlModelLoaderTaskWrapper(createPodcastEpisodeTask(episodeId, taskQueue), this.feedManager);
	}

	/**
	 * Adds two image URIs to an episode: the episode artwork at the configured podcast size, and a
	 * signed station image.
	 */
	public static class PodcastImageUrlModelLoaderTaskWrapper extends ConvertedServiceTask<PodcastEpisodeWithImageUrls, PodcastEpisode> {

		private FeedManager feedManager;

		public PodcastImageUrlModelLoaderTaskWrapper(ServiceTask<PodcastEpisode> podcastEpisodeTask, FeedManager feedManager) {
			super(podcastEpisodeTask);
			this.feedManager = feedManager;
		}

		@Override
		protected PodcastEpisodeWithImageUrls convert(PodcastEpisode episode) {
			String podcastImageSize = this.feedManager.getFeedContext().getConfig().getPodcastImageSize();
			// The episode's image URL is turned into the URL for the configured podcast image size
			// before it is parsed as a Uri.
			Uri podcastEpisodeImageUri = Uri.parse(new RecipeUrl(episode.getImageUrl()).forRecipe(podcastImageSize));
			Uri stationTvImageUri = getStationTvImage(episode);
			return new PodcastEpisodeWithImageUrls(episode, podcastEpisodeImageUri, stationTvImageUri);
		}

		private Uri getStationTvImage(PodcastEpisode episode) {
			// The station image URL is derived from the episode's station id and signed using the
			// feed context.
			return Uri.parse(feedManager.getFeedContext().getConfig().getTvStationImagesUrlBulder()
					.forStationSigned(episode.getStationId().stringValue(), feedManager.getFeedContext()));
		}

	}

}
