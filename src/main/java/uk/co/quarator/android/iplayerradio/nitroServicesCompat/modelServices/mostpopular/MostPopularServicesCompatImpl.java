/*
 * Builds loader tasks for most-popular episode lists. Each method fetches the matching feed from
 * the FeedManager, creates its Params and wraps both in a GetFeedModelTaskBase. The FeedManager
 * also serves as each task's TryTokenFactory. Tasks are only created here, and running them is
 * left to the caller.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;

public class MostPopularServicesCompatImpl implements MostPopularServicesCompat {

	private final FeedManager mFeedManager;

	public MostPopularServicesCompatImpl(FeedManager feedManager) {
		super();
		mFeedManager = feedManager;
	}
	
	@Override
	public ModelLoaderTask<List<Episode>> createPanStationsMostPopularTask() {
		ModelFeed<List<Episode>> modelFeed = mFeedManager.getModelFeed(NitroPanStationMostPopularFeed.class);
		ModelFeed.Params params = NitroPanStationMostPopularFeed.createParams();
		// A new task is built on every call; the feed instance comes from the FeedManager lookup
		// by class.
		ModelLoaderTask<List<Episode>> task = new GetFeedModelTaskBase<List<Episode>>(modelFeed, params, getTryTokenFactory());
		return task;
	}
	
	@Override
	public ModelLoaderTask<List<Episode>> createMostPopularTask(String stationId) {
		ModelFeed<List<Episode>> modelFeed = mFeedManager.getModelFeed(NitroMostPopularFeed.class);
		ModelFeed.Params params = NitroMostPopularFeed.createParams(stationId);
		ModelLoaderTask<List<Episode>> task = new GetFeedModelTaskBase<List<Episode>>(modelFeed, params, getTryTokenFactory());
		return task;
	};
	
	/**
	 * The FeedManager itself implements TryTokenFactory, so no separate factory object is kept.
	 */
	private TryTokenFactory getTryTokenFactory() {
		 return mFeedManager;
	}
}
