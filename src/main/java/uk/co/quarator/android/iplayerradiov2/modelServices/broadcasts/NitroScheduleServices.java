/*
 * Implements BroadcastsServices on top of a FeedManager. A now-next task chains three steps: a
 * station loader, a conversion from BroadcastsList to NowNext, and an interceptor that records
 * each result in a per-station map. getLastNowNextResult reads from that map. Schedule tasks are
 * handed to BroadcastsListSingleDayLoaderTask.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Date;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.InterceptableModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class NitroScheduleServices implements BroadcastsServices {
	private final FeedManager feedManager;
	/**
	 * Holds the latest NowNext for each station. An entry exists only after the interceptor of a
	 * now-next task for that station has run.
	 */
	private final HashMap<StationId, NowNext> nowNextResults = new HashMap<StationId, NowNext>();

	public NitroScheduleServices(final FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	@Override
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> createNowNextTask(final StationId stationId) {
		final NowNextLoaderTask broadcastsLoader = new NowNextLoaderTask(stationId, feedManager);
		final NowNextModelLoaderTask nowNextLoader = new NowNextModelLoaderTask(broadcastsLoader);
		final InterceptableModelLoaderTask<NowNext> interceptingLoader = new InterceptableModelLoaderTask<NowNext>(nowNextLoader);
		// The interceptor records the result and passes it on unchanged, so callers still receive
		// the same NowNext.
		interceptingLoader.setInterceptor(new InterceptableModelLoaderTask.Interceptor<NowNext>() {
			@Override
			public NowNext interceptModelLoad(final NowNext source) {
				nowNextResults.put(stationId, source);
				return source;
			}
		});

		return interceptingLoader;
	}

	@Override
	public ServiceTask<NowNext> createNowNextTask(final StationId stationId, final TaskQueue taskQueue) {
		// Builds the same intercepted task and adapts it to run on the given tasks.TaskQueue, so
		// its results still reach the map.
		return new ServiceTaskAdapter<NowNext>(createNowNextTask(stationId), taskQueue);
	}

	@Override
	public NowNext getLastNowNextResult(final StationId stationId) {
		// Returns null when no now-next result has been recorded for the station.
		return nowNextResults.get(stationId);
	}

	@Override
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BroadcastsList> createScheduleTask(final StationId stationId, final Date date) {
		return new BroadcastsListSingleDayLoaderTask(stationId, feedManager, date);
	}

	private static class NowNextModelLoaderTask extends ConvertedModelLoaderTask<NowNext, BroadcastsList> {
		public NowNextModelLoaderTask(final NowNextLoaderTask task) {
			super(task);
		}

		@Override
		protected NowNext convert(final BroadcastsList source) {
			return new NowNext(source);
		}
	}
}
