/*
 * Declares the track operations. Most of them return a ServiceTask bound to a caller's TaskQueue,
 * which loads a track image, a programme's track list, the now-playing track or a live track list.
 * One loads a track image directly and reports failure as ReasonDataException.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface TrackServices {
    ServiceTask<BitmapHolder> createTrackImageTask(String recordId, TaskQueue taskQueue);

    ServiceTask<List<Track>> createTrackListTask(ProgrammeId programmeId, TaskQueue taskQueue);

    /**
     * Returns the image directly instead of through a task, so a failure surfaces as the checked
     * ReasonDataException rather than through an onException callback.
     */
    BitmapHolder getTrackImageOnUiThread(String recordId) throws ReasonDataException;

    ServiceTask<Track> createNowPlayingTask(StationId stationId, TaskQueue taskQueue);

    ServiceTask<List<Track>> createLiveTrackListTask(StationId stationId, ProgrammeId programmeId, TaskQueue taskQueue);

    /**
     * The extra time argument is passed on for the broadcast; the plain live variant in the
     * implementation passes null here.
     */
    ServiceTask<List<Track>> createLiveTrackListTaskWithTimePopulatedFromBroadcast(StationId stationId,
            ProgrammeId bbcProgrammeId, Date time, TaskQueue taskQueue);

}
