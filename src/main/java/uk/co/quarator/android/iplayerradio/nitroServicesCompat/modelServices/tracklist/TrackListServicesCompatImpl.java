/*
 * Builds track-list and track-image tasks from one shared FeedManager. The list task delegates its
 * paging to PaginatedTrackListTask, and the image task is a single feed request. Both are returned
 * unstarted, so the caller must enqueue or start them.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackImageFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

public class TrackListServicesCompatImpl implements TrackListServicesCompat
{
	private static final String TAG = TrackListServicesCompatImpl.class.getSimpleName();

	private final FeedManager mFeedManager;

	public TrackListServicesCompatImpl(FeedManager modelServiceSingleton)
	{
		this.mFeedManager = modelServiceSingleton;
	}

	/**
	 * The FeedManager also serves as the TryTokenFactory handed to feed tasks.
	 */
	TryTokenFactory getTryTokenFactory()
	{
		return mFeedManager;
	}

	@Override
	public ServiceTask<TrackList> createTrackListTask(String programmePid,  BackgroundTaskQueue backgroundTaskQueue)
	{
		// Returns a new paginated task on each call; the FeedManager supplies both the track list
		// feed and the try tokens.
		return new PaginatedTrackListTask(mFeedManager, programmePid, backgroundTaskQueue);
	}

	@Override
	public ModelLoaderTask<BitmapHolder> createTrackImageTask(String recordId) {
		// The image feed's params carry only the record id, which is set on a fresh Params object
		// before the task is built.
		TrackImageFeed.Params params = new TrackImageFeed.Params();
		params.recordId = recordId;
		ModelFeed<BitmapHolder> feed = mFeedManager.getModelFeed(TrackImageFeed.class);
		GetFeedModelTaskBase<BitmapHolder> task = new GetFeedModelTaskBase<BitmapHolder>(feed, params, getTryTokenFactory());
		return task;
	}
}
