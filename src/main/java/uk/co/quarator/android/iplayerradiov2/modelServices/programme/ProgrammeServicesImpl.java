/*
 * Builds every programme task from feeds obtained through FeedManager, which is also the
 * ResponseProvider given to each ModelLoader. List results pass through
 * ModelLoaderTasks.wrapProgrammeListTask with the shared programmeEntityCache. Single programmes
 * get a feed task wrapped first with the download manager and then with the cache. Queue-bound
 * variants wrap the feed-level task in a ServiceTaskAdapter, whose start enqueues it. Image tasks
 * go through WrappedDownloadedProgrammeImageTask, given a provider with four hooks: programme
 * loading, completed-download lookup, a remote image loader and a local image loader. The
 * full-size and thumbnail paths differ only in the last two.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import android.net.Uri;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.objectcache.ObjectCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.Bitrate;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.VideoLaunchParams;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.LocalImageServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.AvailableEpisodesFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroAvailableEpisodesFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroImageFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroImageFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeClipsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeThumbnailImageFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.ProgrammeClipsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.StationClipsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks.ModelLoaderTasks;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.ProgrammeWithImageUrls;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class ProgrammeServicesImpl implements ProgrammeServices {

	private static final String TAG = "ProgrammeServicesImpl";
	private final FeedManager feedManager;
	private final DownloadManager downloadServices;
	/**
	 * Shared by the synchronous lookup and by every programme and list wrapper built here. The
	 * video launch task does not use it.
	 */
	private final ProgrammeEntityCache programmeEntityCache;

	public ProgrammeServicesImpl(FeedManager feedManager, DownloadManager downloadServices, ProgrammeEntityCache programmeEntityCache) {
		this.feedManager = feedManager;
		this.downloadServices = downloadServices;
		this.programmeEntityCache = programmeEntityCache;
	}

	/**
	 * Holds whatever value the cache callback delivers. It stays null if perform is never called
	 * before getProgramme is read.
	 */
	private static class SynchronousFoundAction implements ObjectCache.ValueCallback<Programme> {

		private Programme programme = null;

		@Override
		public void perform(Programme item) {
			programme = item;
		}

		public Programme getProgramme(){
			return programme;
		}

	}

	@Override
	public Programme getProgrammeOnUIThread(ProgrammeId programmeId) {
		SynchronousFoundAction synchronousFoundAction = new SynchronousFoundAction();
		// The result is read straight after execute returns. A programme is found only if the
		// cache runs the callback during execute; otherwise, or on a cache miss, this returns
		// null.
		programmeEntityCache.lookUp(programmeId).withCallback(synchronousFoundAction).execute();
		return synchronousFoundAction.getProgramme();
	}

	@Override
	public ServiceTask<Programme> createProgrammeTask(TopLevelProgrammeIdentifier topLevelId, TaskQueue queue) {
		// The plain feed task is wrapped with the download manager, and that result is wrapped
		// again with the entity cache. The cache wrapper is therefore the outermost layer the
		// adapter enqueues.
		ProgrammeDetailTask programmeTask = new ProgrammeDetailTask(topLevelId, feedManager);

		return new ServiceTaskAdapter<Programme>(
			ModelLoaderTasks.wrapProgrammeTask(topLevelId, new WrappedDownloadedProgrammeTask(topLevelId, programmeTask, downloadServices), programmeEntityCache), queue);
	}

	@Override
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createProgrammeThumbnailImageTask(String imageUrl) {
		// Same parameters as the full-size image loader, but read through
		// NitroProgrammeThumbnailImageFeed instead of NitroImageFeed.
		NitroImageFeedParams params = new NitroImageFeedParams();
		params.templateImageUrl = imageUrl;
		ModelFeed createFeed = feedManager.getFeed(NitroProgrammeThumbnailImageFeed.class);
		return new ModelLoader<BitmapHolder>(createFeed, params, getTryTokenFactory());
	}

	@Override
	public ServiceTask<BitmapHolder> createProgrammeThumbnailImageTask(String imageUrl, TaskQueue queue) {
		return new ServiceTaskAdapter<BitmapHolder>(createProgrammeThumbnailImageTask(imageUrl), queue);
	}

	/**
	 * Paged episodes use AvailableEpisodesFeed. The limited variant reads
	 * NitroAvailableEpisodesFeed instead, so the two list forms come from different feeds.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createMoreEpisodesTask(TlecId tlecId, int page) {
		ModelFeed.FeedParams params = AvailableEpisodesFeed.createRequestParams(tlecId, page);
		ModelFeed createFeed = feedManager.getFeed(AvailableEpisodesFeed.class);
		ModelLoader<Page<Programme>> moreEpisodesTask = new ModelLoader<Page<Programme>>(createFeed, params, getTryTokenFactory());
		return ModelLoaderTasks.wrapProgrammeListTask(moreEpisodesTask, programmeEntityCache);
	}

	@Override
	public ServiceTask<Page<Programme>> createMoreEpisodesTask(final TlecId tlecId, int page, TaskQueue queue) {
		return new ServiceTaskAdapter<Page<Programme>>(createMoreEpisodesTask(tlecId, page), queue);
	}

	@Override
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createLimitedMoreEpisodesTask(final TlecId tlecId, int itemLimit) {
		// The factory closes over tlecId, so LimitedProgrammeListTask supplies only the page
		// number.
		LimitedProgrammeListTask.NitroProgrammeListTaskFactory taskFactory = new LimitedProgrammeListTask.NitroProgrammeListTaskFactory() {
			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroProgrammeList> createTask(int page) {
				// Called by LimitedProgrammeListTask once per page, until itemLimit is reached or
				// the feed runs out.
				return getNitroProgrammeListModelLoaderTask(page, tlecId);
			}
		};
		// The feed context is passed alongside itemLimit. The combined result then goes through
		// the same cache wrapper as the paged list.
		LimitedProgrammeListTask moreEpisodesTask = new LimitedProgrammeListTask(taskFactory, itemLimit, feedManager.getFeedContext());
		return ModelLoaderTasks.wrapProgrammeListTask(moreEpisodesTask, programmeEntityCache);
	}

	/**
	 * Loads the raw NitroProgrammeList for one page. Conversion to Page<Programme> is left to
	 * LimitedProgrammeListTask.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroProgrammeList> getNitroProgrammeListModelLoaderTask(int page, TlecId tlecId) {
		ModelFeed.FeedParams params = NitroAvailableEpisodesFeed.createRequestParams(tlecId, page);
		ModelFeed createFeed = feedManager.getFeed(NitroAvailableEpisodesFeed.class);
		return new ModelLoader<NitroProgrammeList>(createFeed, params, getTryTokenFactory());
	}

	/**
	 * Clips counterpart of the paged episode loader, using ProgrammeClipsFeed parameters and feed.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createClipsTask(TlecId tlecId, int page) {
		ModelFeed.FeedParams params = ProgrammeClipsFeed.createRequestParams(tlecId, page);
		ModelFeed createFeed = feedManager.getFeed(ProgrammeClipsFeed.class);
		ModelLoader<Page<Programme>> clipsTask = new ModelLoader<Page<Programme>>(createFeed, params, getTryTokenFactory());
		return ModelLoaderTasks.wrapProgrammeListTask(clipsTask, programmeEntityCache);
	}

	@Override
	public ServiceTask<Page<Programme>> createClipsTask(final TlecId tlecId, int page, TaskQueue queue) {
		return new ServiceTaskAdapter<Page<Programme>>(createClipsTask(tlecId, page), queue);
	}

	@Override
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createLimitedClipsTask(final TlecId tlecId, int itemLimit) {
		// Same structure as createLimitedMoreEpisodesTask, but each page is fetched from
		// NitroProgrammeClipsFeed.
		LimitedProgrammeListTask.NitroProgrammeListTaskFactory taskFactory = new LimitedProgrammeListTask.NitroProgrammeListTaskFactory() {
			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroProgrammeList> createTask(int page) {
				return getNitroProgrammeClipsListModelLoaderTask(page, tlecId);
			}
		};
		LimitedProgrammeListTask moreEpisodesTask = new LimitedProgrammeListTask(taskFactory, itemLimit, feedManager.getFeedContext());
		return ModelLoaderTasks.wrapProgrammeListTask(moreEpisodesTask, programmeEntityCache);
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroProgrammeList> getNitroProgrammeClipsListModelLoaderTask(int page, TlecId tlecId) {
		ModelFeed.FeedParams params = NitroProgrammeClipsFeed.createRequestParams(tlecId, page);
		ModelFeed createFeed = feedManager.getFeed(NitroProgrammeClipsFeed.class);
		return new ModelLoader<NitroProgrammeList>(createFeed, params, getTryTokenFactory());
	}

	@Override
	public ServiceTask<Page<Programme>> createStationClipsTask(String stationId, int page, TaskQueue queue) {
		// Parameters are filled in field by field on StationClipsFeed.Params rather than through a
		// createRequestParams helper.
		StationClipsFeed.Params params = new StationClipsFeed.Params();
		// page is a page number here, as in the other list tasks.
		params.page = page;
		params.stationId = stationId;
		ModelFeed stationClipsFeed = feedManager.getFeed(StationClipsFeed.class);
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> moreEpisodesTask = new ModelLoader<Page<Programme>>(stationClipsFeed, params, getTryTokenFactory());
		// Cache wrapping and queue binding are done inline here, as there is no queue-less station
		// clips overload.
		return new ServiceTaskAdapter<Page<Programme>>(ModelLoaderTasks.wrapProgrammeListTask(moreEpisodesTask, programmeEntityCache), queue);
	}

	@Override
	public ServiceTask<VideoLaunchParams> createVideoLaunchParamsTask(final ProgrammeId programmeId, final Bitrate videoQuality, TaskQueue queue) {
		// Loads the programme directly through its own detail task, without the download or
		// entity-cache wrappers the programme task gets.
		VideoLaunchParamsTask videoLaunchParamsTask = new VideoLaunchParamsTask(programmeId, videoQuality, feedManager);
		return new ServiceTaskAdapter<VideoLaunchParams>(videoLaunchParamsTask, queue);
	}

	@Override
	public ServiceTask<BitmapHolder> createProgrammeImageTask(ProgrammeId programmeId, final TaskQueue queue) {
		// Full-size variant: remote images come from NitroImageFeed, and local images are loaded
		// with no size argument.
		WrappedDownloadedProgrammeImageTask.WrappedDownloadedProgrammeImageTaskProvider provider = new WrappedDownloadedProgrammeImageTask.WrappedDownloadedProgrammeImageTaskProvider() {
			@Override
			public ServiceTask<Programme> createProgrammeTask(ProgrammeId programmeId, TaskQueue queue) {
				// Routes through this service's own programme task, so the image lookup sees the
				// same download- and cache-wrapped programme data.
				return ProgrammeServicesImpl.this.createProgrammeTask(programmeId, queue);
			}

			@Override
			public DownloadItemReader getCompletedOnDemandDownloadForProgramme(ProgrammeId programmeId) throws DetailedDataException {
				// Looks up the completed download by the id's string form. A DetailedDataException
				// from the download manager propagates to the image task.
				return downloadServices.getCompletedEntity(programmeId.stringValue());
			}

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createProgrammeImageTask(String imageUrl) {
				return ProgrammeServicesImpl.this.createProgrammeImageTask(imageUrl);
			}

			@Override
			public ServiceTask<BitmapHolder> createLocalImageTask(String localImagePath, TaskQueue queue) {
				return new LocalImageServiceTask(localImagePath, queue);
			}
		};
		return new WrappedDownloadedProgrammeImageTask(provider, programmeId, queue);
	}

	@Override
	public ServiceTask<BitmapHolder> createProgrammeThumbnailImageTask(ProgrammeId programmeId, final TaskQueue queue) {
		// Thumbnail variant: it differs from createProgrammeImageTask only in using the thumbnail
		// feed and capping local images at the feed context's maximum thumbnail size.
		WrappedDownloadedProgrammeImageTask.WrappedDownloadedProgrammeImageTaskProvider provider = new WrappedDownloadedProgrammeImageTask.WrappedDownloadedProgrammeImageTaskProvider() {
			@Override
			public ServiceTask<Programme> createProgrammeTask(ProgrammeId programmeId, TaskQueue queue) {
				return ProgrammeServicesImpl.this.createProgrammeTask(programmeId, queue);
			}

			@Override
			public DownloadItemReader getCompletedOnDemandDownloadForProgramme(ProgrammeId programmeId) throws DetailedDataException {
				return downloadServices.getCompletedEntity(programmeId.stringValue());
			}

			@Override
			public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createProgrammeImageTask(String imageUrl) {
				return ProgrammeServicesImpl.this.createProgrammeThumbnailImageTask(imageUrl);
			}

			@Override
			public ServiceTask<BitmapHolder> createLocalImageTask(String localImagePath, TaskQueue queue) {
				// The size cap is read from the feed context each time this hook is called, not
				// when the provider is built.
				return new LocalImageServiceTask(localImagePath, feedManager.getFeedContext().getMaxThumbnailImageSize(), queue);
			}
		};
		return new WrappedDownloadedProgrammeImageTask(provider, programmeId, queue);
	}

	private ModelLoader<BitmapHolder> createProgrammeImageTask(String imageUrl) {
		NitroImageFeedParams params = new NitroImageFeedParams();
		params.templateImageUrl = imageUrl;
		ModelFeed createFeed = feedManager.getFeed(NitroImageFeed.class);
		return new ModelLoader<BitmapHolder>(createFeed, params, getTryTokenFactory());
	}

	/**
	 * FeedManager itself serves as the ResponseProvider handed to every ModelLoader.
	 */
	private ResponseProvider getTryTokenFactory() {
		return feedManager;
	}

	@Override
	public ServiceTask<ProgrammeWithImageUrls> createProgrammeWithImageUrlTask(ProgrammeId programmeId, TaskQueue queue) {
		// The programme task is bound to the caller's queue. The wrapper only converts its result,
		// so starting the wrapper is what runs this task.
		ServiceTask<Programme> programmeTask = createProgrammeTask(programmeId, queue);
		return new ProgrammeImageUrlModelLoaderTaskWrapper(programmeTask, feedManager);
	}

	@Override
	public ServiceTask<List<Programme>> createSortedProgrammeListFromSingleProgrammeTask(ProgrammeId clipProgrammeId, TlecId tlecId, int page, TaskQueue queue) {
		// Passes this service so the wrapper can build its own list and programme tasks through
		// it.
		return new MoreProgrammesReleaseOrderSortedTaskWrapper(this, clipProgrammeId, tlecId, page, queue);
	}

	/**
	 * Turns a loaded Programme into ProgrammeWithImageUrls by resolving its image template URL at
	 * two configured sizes.
	 */
	public static class ProgrammeImageUrlModelLoaderTaskWrapper extends ConvertedServiceTask<ProgrammeWithImageUrls, Programme> {

		private final FeedManager feedManager;

		public ProgrammeImageUrlModelLoaderTaskWrapper(ServiceTask<Programme> programmeTask, FeedManager feedManager) {
			super(programmeTask);
			this.feedManager = feedManager;
		}

		@Override
		protected ProgrammeWithImageUrls convert(Programme programme) {
			// One resolver is built per programme. Its template URL is resolved twice, at the TV
			// image size and at the low thumbnail size.
			RecipeUrlResolver recipeUrlResolver = new RecipeUrlResolver(programme.getImageTemplateUrl());
			Uri programmeThumbUri = Uri.parse(recipeUrlResolver.resolve(feedManager.getFeedContext().getConfig().getImageSizeTv()));
			Uri thumbUri = Uri.parse(recipeUrlResolver.resolve(feedManager.getFeedContext().getConfig().getThumbnailImageSizeLo()));
			// The low-size URI is passed first and the TV-size URI second, matching the
			// constructor's parameter order.
			return new ProgrammeWithImageUrls(programme, thumbUri, programmeThumbUri);
		}

	}

}
