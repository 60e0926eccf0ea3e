/*
 * Declares how callers get now/next tasks and per-day schedule tasks for a station, and how they
 * read the most recent now/next result kept for each station.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface BroadcastsServices {

	/**
	 * Two different TaskQueue types appear here: the feed-layer one, written fully qualified, and
	 * the imported tasks.TaskQueue that a ServiceTask runs on.
	 */
	public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> createNowNextTask(StationId stationId);

	public ServiceTask<NowNext> createNowNextTask(StationId stationId, TaskQueue taskQueue);

	public NowNext getLastNowNextResult(StationId stationId);

	uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BroadcastsList> createScheduleTask(StationId stationId, Date date);

}
