/*
 * Builds loader tasks for station clips, single episodes, related episodes and programme images.
 * Most methods fill a params object and ask the shared FeedManager for the feed instance of a
 * given class. They then wrap that feed and the params in a GetFeedModelTaskBase, which takes its
 * try tokens from the same manager. Video clips and episode detail instead use their own task
 * classes, each constructed with the manager. The two image methods share one params builder and
 * differ only in the feed class they request.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;

/**
 * Construct Tasks for retrieving radio episodes in their various forms from Nitro.
 */
public class ProgrammeServicesCompatImpl implements ProgrammeServicesCompat {

	@SuppressWarnings("unused")
	private static final String TAG = ProgrammeServicesCompatImpl.class.getSimpleName();
	private final FeedManager mFeedManager;

	public ProgrammeServicesCompatImpl(FeedManager feedManager) {
		mFeedManager = feedManager;
	}

	/**
	 * The FeedManager also acts as the try token factory that is handed to every
	 * GetFeedModelTaskBase built here.
	 */
	TryTokenFactory getTryTokenFactory() {
		return mFeedManager;
	}

	@Override
	public ModelLoaderTask<List<Episode>> createStationAudioClipsTask(String stationId, int page) {
		StationsAudioClipsFeedCompat.Params params = new StationsAudioClipsFeedCompat.Params();
		params.mStationId = stationId;
		params.page = page;
		// The feed is looked up by class, so all tasks of this kind share the instance that the
		// manager returns.
		ModelFeed<List<Episode>> feed = mFeedManager.getModelFeed(StationsAudioClipsFeedCompat.class);
		GetFeedModelTaskBase<List<Episode>> task = new GetFeedModelTaskBase<List<Episode>>(feed, params, getTryTokenFactory());
		return task;
	}

	@Override
	public ModelLoaderTask<List<Episode>> createStationVideoClipsTask(String stationId, int page) {
		return new GetVideoClipsTask(stationId, page, mFeedManager);
	}

	@Override
	public ModelLoaderTask<Episode> createEpisodeTask(String episodeId) {
		EpisodeDetailTask episodeDetailTask = new EpisodeDetailTask(episodeId, mFeedManager);
		return episodeDetailTask;
	}

	@Override
	public ModelLoaderTask<List<Episode>> createMoreEpisodesTask(String tlecId, int page) {
		// MoreEpisodesFeed builds its own params from the id and page, instead of using a params
		// class filled in here.
		ModelFeed.Params params = MoreEpisodesFeed.createRequestParams(tlecId, page);
		ModelFeed<List<Episode>> feed = mFeedManager.getModelFeed(MoreEpisodesFeed.class);
		GetFeedModelTaskBase<List<Episode>> task = new GetFeedModelTaskBase<List<Episode>>(feed, params, getTryTokenFactory());
		return task;
	}

	@Override
	public ModelLoaderTask<BitmapHolder> createProgrammeImageTask(String imageBaseUrl) {
		ModelFeed.Params params = createProgrammeImageFeedParams(imageBaseUrl);
		ModelFeed<BitmapHolder> feed = mFeedManager.getModelFeed(ProgrammeImageFeedCompat.class);
		GetFeedModelTaskBase<BitmapHolder> task = new GetFeedModelTaskBase<BitmapHolder>(feed, params, getTryTokenFactory());
		return task;
	}

	@Override
	public ModelLoaderTask<BitmapHolder> createProgrammeThumbnailImageTask(String imageBaseUrl) {
		// The params are the same as for the full-size image. Only the feed class chosen below
		// differs, and that feed reads the thumbnail size recipe instead.
		ProgrammeImageFeedCompatParams params = createProgrammeImageFeedParams(imageBaseUrl);
		ModelFeed<BitmapHolder> feed = mFeedManager.getModelFeed(ProgrammeThumbnailImageFeedCompat.class);
		GetFeedModelTaskBase<BitmapHolder> task = new GetFeedModelTaskBase<BitmapHolder>(feed, params, getTryTokenFactory());
		return task;
	}

	/**
	 * A null imageBaseUrl is accepted here. Both image feeds reject it later in prepareRequest by
	 * throwing NotFoundException.
	 */
	ProgrammeImageFeedCompatParams createProgrammeImageFeedParams(String imageBaseUrl) {
		ProgrammeImageFeedCompatParams params = new ProgrammeImageFeedCompatParams();
		params.imageUrlBase = imageBaseUrl;
		return params;
	}

}
