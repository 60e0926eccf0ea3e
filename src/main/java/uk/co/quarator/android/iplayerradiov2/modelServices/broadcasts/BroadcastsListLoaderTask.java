/*
 * Loads a station's broadcasts in two chained steps. getModelLoaderTask builds a task over
 * StationsFeed. getNextModelLoaderTask is given the resulting StationsList, looks up the station
 * and builds a second task for its outlet. That second task is either a now/next request or a
 * schedule request converted into a BroadcastsList.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Calendar;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.a_2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.f;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.h;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.StationsList.StationNotFoundException;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask.TaskCreationFailedException;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;

public final class BroadcastsListLoaderTask extends ChainedModelLoaderTask<StationsList, BroadcastsList>{
	
	
	private final StationId stationId;
	private final a_2 feedManager;
	/**
	 * Fixed at construction: true chooses the now/next request, false the schedule request.
	 */
	private boolean isNowNext;
	
    public BroadcastsListLoaderTask(StationId stationId, a_2 feedManager, boolean isNowNext) {
  		this.stationId = stationId;
		this.feedManager = feedManager;
		this.isNowNext = isNowNext;
	}

	@Override
	protected h<BroadcastsList> getNextModelLoaderTask(StationsList stationsList)
			throws TaskCreationFailedException {
		// A missing station is rethrown as TaskCreationFailedException, so no outlet request is
		// built.
		try {
			Station station = stationsList.getStation(stationId);
			
			return isNowNext ? createNowNextTaskWithOutlet(station.getOutletId()) : createScheduleTaskWithOutlet(station.getOutletId());
		} catch (StationNotFoundException e) {
			throw new TaskCreationFailedException(e);
		}
	}

	@Override
	protected c<StationsList> getModelLoaderTask() {
		// The stations request is built with a parameter object that has no fields set, because it
		// does not depend on the station.
		g modelParams = new g();
		f feed = feedManager.a(StationsFeed.class);
		return new c<StationsList>(feed, modelParams, getTryTokenFactory());
	}

	/**
	 * feedManager serves both as the source of feeds and as the third constructor argument of
	 * every c task built here.
	 */
	private a_2 getTryTokenFactory() {
		return feedManager;
	}
	
	private c<BroadcastsList> createNowNextTaskWithOutlet(StationOutletId stationOutletId) {
			NitroNowNextFeed.Params params = new NitroNowNextFeed.Params();
			params.stationId = stationOutletId;
			// The same adjusted instant, normalised time plus one second, feeds both the formatted
			// endFrom text and validDate, so the two always agree.
			Calendar endFrom = NitroUtils.normalizeTo(Calendar.getInstance(), Calendar.MINUTE);
			endFrom.add(Calendar.SECOND, 1);
			params.endFrom = NitroUtils.nitroDateFormat().format(endFrom.getTime());
			params.validDate = endFrom.getTime();
	
			f feed = feedManager.a(NitroNowNextFeed.class);
			return new c<BroadcastsList>(feed, params, getTryTokenFactory());
		
	}
	
	
	private h<BroadcastsList> createScheduleTaskWithOutlet(StationOutletId stationOutletId) {
		Calendar now = Calendar.getInstance();

		// Both bounds come from one Calendar snapshot, so the window is computed from a single
		// "now".
		Date startFrom = NitroUtils.getBeginningOfSevenDaysPreviousAsDate(now);
		Date startTo = NitroUtils.getSecondBeforeEightDaysInFutureAsDate(now);

		NitroScheduleTask nitroScheduleTask = new NitroScheduleTask(feedManager, stationOutletId, startFrom, startTo);
		
		// Wraps the schedule task so that its NitroBroadcastsList result is converted by
		// NitroBroadcastUtils into the BroadcastsList this task produces.
		return new ConvertedModelLoaderTask<BroadcastsList, NitroBroadcastsList>(nitroScheduleTask) {
			@Override protected BroadcastsList convert(NitroBroadcastsList model) {
				return NitroBroadcastUtils.createBroadcastsList(model);
			}
		};
	}

}
