/*
 * Declares how callers get track data: a service task that yields a programme's track list, and a
 * loader task for a single track's image.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

public interface TrackListServicesCompat
{
	ServiceTask<TrackList> createTrackListTask(String programmePid, BackgroundTaskQueue backgroundTaskQueue);

	/**
	 * Keyed by a record id rather than a programme pid.
	 */
	ModelLoaderTask<BitmapHolder> createTrackImageTask(String recordId);
}
