package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * Definition of a set of methods for retrieving broadcast data.
 */
public interface BroadcastServicesCompat {

    /**
     * Creates a new {@link ModelLoaderTask} which will return the current and next broadcast, as per
     * specified Nitro params.
     * 
     * @param stationId
     *            The id of the station for which to retrieve broadcasts.
     * @return The new Now/Next model loader task.
     */
    ModelLoaderTask<NowNext> createNowNextTask(String stationId);

    /**
     * Creates a new {@link ModelLoaderTask} which will return the current and next broadcast, as per
     * specified Nitro params. These broadcast objects will also contain a reference to the most
     * relevant episode of the programme that broadcast is a part of, if available.
     * 
     * @param stationId
     *            The id of the station for which to retrieve broadcasts.
     * @return The new Now/Next model loader task.
     */
    ModelLoaderTask<NowNext> createNowNextTaskWithEpisodes(String stationId);

    /**
     * Creates a new {@link ModelLoaderTask} which will return a standard broadcast schedule for the
     * specified date and station.
     * 
     * @param stationId
     *            The id of the station for which to retrieve broadcasts.
     * @param date
     *            The date to retrieve broadcasts for.
     * @return The new schedule model loader task.
     */
    ModelLoaderTask<List<Broadcast>> createScheduleTask(String stationId, Date date);

    /**
     * Creates a new {@link ModelLoaderTask} which will return an EPG-style broadcast schedule for
     * the specified date and station.
     * 
     * @param stationId
     *            The id of the station for which to retrieve broadcasts.
     * @param date
     *            The date to retrieve broadcasts for.
     * @return The new EPG-style schedule model loader task.
     */
    ModelLoaderTask<List<Broadcast>> createEPGScheduleTask(String stationId, Date date);
}
