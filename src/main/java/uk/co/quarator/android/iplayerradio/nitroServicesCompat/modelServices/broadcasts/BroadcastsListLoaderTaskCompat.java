/*
 * Loads broadcasts for a station in two steps: first the stations list feed, then, from the
 * station's outlet id, a Nitro request chosen by the date and EPG flag set at construction. With
 * no date it asks for now/next broadcasts from the current minute; with a date it builds a
 * NitroScheduleTask in SCHEDULE or EPG mode and converts its NitroBroadcastsList into Broadcast
 * objects. The FeedManager serves both as the source of feeds and as the try-token factory for
 * every feed task.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroScheduleTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;

/**
 * A background task responsible for converting station IDs to outlet IDs with the help of
 * {@link StationsList}.
 */
public class BroadcastsListLoaderTaskCompat extends ChainedModelLoaderTask<StationsList, List<Broadcast>>{

    private final String mStationId;
    private final FeedManager mFeedManager;
    /**
     * Null selects now/next; otherwise the day whose schedule is fetched.
     */
    private Date  mDate;
    private boolean mForEpg;

    /**
     * Create a new BroadcastsListLoaderTask for the specified station ID, using the specified feed
     * processor.
     * 
     * @param stationId
     *            The ID of the station for which to obtain a broadcast feed.
     * @param feedManager
     *            The Feed Processor to use for processing the feed.
     * @param date
     *            The schedule date, or null for now/next broadcasts.
     * @param forEPG
     *            Whether to load an EPG-style schedule.
     */
    public BroadcastsListLoaderTaskCompat(String stationId,FeedManager feedManager, Date date, boolean forEPG) {
        mStationId = stationId;
        mFeedManager = feedManager;
        mDate = date;
        mForEpg = forEPG;
    }

    /**
     * Receives the loaded stations list, looks up the station by the id given at construction, and
     * uses its outlet id, not the station id, for the next request. Date null gives now/next
     * whatever the flag; date set with the flag true gives the EPG schedule; date set with the
     * flag false gives the standard schedule.
     */
    @Override
    protected ModelLoaderTask<List<Broadcast>> getNextModelLoaderTask(StationsList stationsList) {
        Station station = stationsList.getStation(mStationId);

        return mDate != null ? 
                		mForEpg ? createEpgScheduleTaskWithOutlet(station.getOutletId()) : 
                			createScheduleTaskWithOutlet(station.getOutletId()) :
                				createNowNextTaskWithOutlet(station.getOutletId());
    }

    @Override
    protected GetFeedModelTaskBase<StationsList> getModelLoaderTask() {
        // The stations feed is requested with empty params.
        ModelFeed.Params params = new ModelFeed.Params();
        ModelFeed feed = mFeedManager.getModelFeed(StationsFeed.class);
        GetFeedModelTaskBase<StationsList> task = new GetFeedModelTaskBase<StationsList>(feed, params, getTryTokenFactory());
        return task;
    }
    
    /** Get the TryTokenFactory to use with the GetFeedModelTask. */
    private FeedManager getTryTokenFactory() {
        return mFeedManager;
    }

    private GetFeedModelTaskBase<List<Broadcast>> createNowNextTaskWithOutlet(String outletId) {
        NitroNowNextFeedCompat.Params params = new NitroNowNextFeedCompat.Params();
        params.stationId = outletId;
        // At 10:15:42, for example, the time is cut to 10:15:00 and the second added below makes
        // endFrom 10:15:01.
        Calendar cal = NitroUtils.normalizeTo(Calendar.getInstance(), Calendar.MINUTE);
        // endFrom is one second past the start of the current minute.
        cal.add(Calendar.SECOND, 1);
        params.endFrom = NitroUtils.nitroDateFormat().format(cal.getTime());
        ModelFeed feed = mFeedManager.getModelFeed(NitroNowNextFeedCompat.class);
        GetFeedModelTaskBase<List<Broadcast>> task = new GetFeedModelTaskBase<List<Broadcast>>(feed,
                params, getTryTokenFactory());
        return task;
    }

    private ModelLoaderTask<List<Broadcast>> createScheduleTaskWithOutlet(String outletId) {
        // Both bounds derive from mDate, which is non-null on this path because
        // getNextModelLoaderTask only calls here when a date was given.
        Date startFrom = NitroUtils.getStartOfDayAsDate(mDate);
        Date startTo = NitroUtils.getSecondBeforeSixAmTheNextDayAsDate(mDate);

        NitroScheduleTask scheduleTask = new NitroScheduleTask(mFeedManager, outletId, startFrom, startTo);

        scheduleTask.setMode(NitroScheduleTask.Mode.SCHEDULE);
        
        // Converts the Nitro result to Broadcast objects; a result without broadcasts becomes an
        // empty list, not null.
        return new ConvertedModelLoaderTask<List<Broadcast>, NitroBroadcastsList>(scheduleTask) {
            @Override
            protected List<Broadcast> convert(NitroBroadcastsList nitroBroadcastsList) {
                return NitroBroadcastUtilsCompat.createBroadcastsList(nitroBroadcastsList);
            }    
        };
    }

    private ModelLoaderTask<List<Broadcast>> createEpgScheduleTaskWithOutlet(String outletId) {
        // Differs from the standard schedule only in the helper used for the upper bound and in
        // EPG mode; the bounds go into the same constructor positions as there.
        Date endFrom = NitroUtils.getStartOfDayAsDate(mDate);
        Date startTo = NitroUtils.getSecondBeforeNextDayAsDate(mDate);

        NitroScheduleTask scheduleTask = new NitroScheduleTask(mFeedManager, outletId, endFrom, startTo);

        scheduleTask.setMode(NitroScheduleTask.Mode.EPG);
        
        return new ConvertedModelLoaderTask<List<Broadcast>, NitroBroadcastsList>(scheduleTask) {
            @Override
            protected List<Broadcast> convert(NitroBroadcastsList nitroBroadcastsList) {
                return NitroBroadcastUtilsCompat.createBroadcastsList(nitroBroadcastsList);
            }    
        };
    }
    
}
