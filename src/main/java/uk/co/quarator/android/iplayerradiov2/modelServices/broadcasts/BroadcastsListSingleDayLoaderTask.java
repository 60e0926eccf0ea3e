/*
 * Loads one day's broadcast schedule for a station in two chained steps. The first step loads the
 * stations list from StationsFeed. The chained step receives that list, looks up the station's
 * outlet id and builds a Nitro schedule task bounded to the given day. Its NitroBroadcastsList
 * result is converted into the app's BroadcastsList. The station id, feed manager and date are
 * fixed at construction.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;

public final class BroadcastsListSingleDayLoaderTask extends ChainedModelLoaderTask<StationsList, BroadcastsList> {
	private final StationId stationId;
	private final FeedManager feedManager;
	private final Date date;

	public BroadcastsListSingleDayLoaderTask(final StationId stationId, final FeedManager feedManager, final Date date) {
		this.stationId = stationId;
		this.feedManager = feedManager;
		this.date = date;
	}

	/**
	 * Runs with the stations list produced by the first step. A station id missing from that list
	 * surfaces as TaskCreationFailedException, so no schedule request is made.
	 */
	@Override
	protected TaskQueue<BroadcastsList> getNextModelLoaderTask(final StationsList stationsList) throws TaskCreationFailedException {
		try {
			return createScheduleTaskWithOutlet(stationsList.getStation(stationId).getOutletId());
		} catch (StationsList.StationNotFoundException e) {
			throw new TaskCreationFailedException(e);
		}
	}

	@Override
	protected ModelLoader<StationsList> getModelLoaderTask() {
		// Empty FeedParams are used because the stations feed takes no parameters here.
		final FeedParams feedParams = new FeedParams();
		final ModelFeed feed = feedManager.getFeed(StationsFeed.class);
		return new ModelLoader<StationsList>(feed, feedParams, getTryTokenFactory());
	}


	/**
	 * The feed manager also serves as the third ModelLoader argument.
	 */
	private FeedManager getTryTokenFactory() {
		return feedManager;
	}

	private TaskQueue<BroadcastsList> createScheduleTaskWithOutlet(final StationOutletId outletId) {
		// Both bounds come from the one stored date, so the request covers only the day containing
		// it, with the day's edges as NitroUtils computes them.
		final Date start = NitroUtils.getSecondAfterStartOfDayAsDate(date);
		final Date end = NitroUtils.getSecondBeforeEndOfDayAsDate(date);
		final NitroScheduleTask scheduleLoader = new NitroScheduleTask(start, end, feedManager, outletId);
		return new ConvertedModelLoaderTask<BroadcastsList, NitroBroadcastsList>(scheduleLoader) {
			@Override
			protected BroadcastsList convert(final NitroBroadcastsList source) {
				return NitroBroadcastUtils.createBroadcastsList(source);
			}
		};
	}
}
