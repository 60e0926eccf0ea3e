/*
 * Builds most-popular tasks by pairing a feed with its request params in a ModelLoader.
 * wrapProgrammeListTask then adapts the loader to a ServiceTask and combines it with a freshly
 * created stations-list task to attach station names. The cross-station variant adds one more
 * wrapper, filterNonNationalProgrammesTask, which takes a second, separately created stations-list
 * task. All tasks share the single FeedManager given at construction.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds.PanStationMostPopularFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds.StationMostPopularFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmestationstasks.StationsProgrammeListTaskWrapper;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTaskCreator;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class MostPopularServicesImpl implements MostPopularServices {

	private final FeedManager feedManager;

	public MostPopularServicesImpl(FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	@Override
	public ServiceTask<Page<Programme>> createPanStationMostPopularTask(final int page, TaskQueue taskQueue) {
		// A new feed is created on every call; nothing is reused between tasks.
		PanStationMostPopularFeed feed = new PanStationMostPopularFeed(feedManager.getFeedContext());
		ModelFeed.FeedParams params = PanStationMostPopularFeed.createRequestParams(page);
		ModelLoader<Page<Programme>> modelLoader = new ModelLoader<Page<Programme>>(feed, params, feedManager);
		// Two stations-list tasks result from this call: one inside wrapProgrammeListTask and this
		// one for the filter wrapper.
		return StationsProgrammeListTaskWrapper.filterNonNationalProgrammesTask(wrapProgrammeListTask(modelLoader, taskQueue),
		        StationsListTaskCreator.createStationsListTask(feedManager, taskQueue));
	}

	@Override
	public ServiceTask<Page<Programme>> createStationMostPopularTask(StationId stationId, final int page,
			TaskQueue taskQueue) {
		StationMostPopularFeed feed = new StationMostPopularFeed(feedManager.getFeedContext());
		ModelFeed.FeedParams params = StationMostPopularFeed.createRequestParams(stationId, page);
		ModelLoader<Page<Programme>> modelLoader = new ModelLoader<Page<Programme>>(feed, params, feedManager);
		// Unlike the cross-station variant, this task gets station names but passes through no
		// filter wrapper.
		return wrapProgrammeListTask(modelLoader, taskQueue);
	}

	/**
	 * The ModelLoader is passed as the dataaccess.feed TaskQueue, and ServiceTaskAdapter pairs it
	 * with the tasks-package TaskQueue; the two TaskQueue types share a name but are different
	 * types, hence the fully qualified name.
	 */
	private ServiceTask<Page<Programme>> wrapProgrammeListTask(
			final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> feedTask, final TaskQueue taskQueue) {
		return StationsProgrammeListTaskWrapper.wrapProgrammeListWithStationNamesTask(new ServiceTaskAdapter<Page<Programme>>(feedTask, taskQueue),
				StationsListTaskCreator.createStationsListTask(feedManager, taskQueue));
	}
}
