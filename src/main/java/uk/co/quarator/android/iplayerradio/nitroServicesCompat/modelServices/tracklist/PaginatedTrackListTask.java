/*
 * Loads a programme's track list across several pages and hands the caller one combined list. A
 * PaginationTask drives the paging through an inner delegate. The delegate asks this class for a
 * loader task per page, appends each page to the list so far, and checks whether the latest page
 * says more items remain. A ServiceTaskAdapter runs the whole thing on the given queue. Callers
 * register callbacks and then call start, and the finished callback receives the joined list
 * sorted by offset.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackListFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.PaginationTask;

public class PaginatedTrackListTask implements ServiceTask<TrackList>
{
	private final TrackListFeed mTrackListFeed;
	private final String mProgrammeId;
	private final ServiceTaskAdapter<TrackList> mServiceTask;
	/**
	 * The same FeedManager passed to the constructor, kept under its TryTokenFactory type for the
	 * per-page loader tasks.
	 */
	private final TryTokenFactory mTryTokenFactory;

	public PaginatedTrackListTask(FeedManager programmeServices, String programmeId, BackgroundTaskQueue queue)
	{
		mTrackListFeed = programmeServices.getModelFeed(TrackListFeed.class);
		mProgrammeId = programmeId;
		mServiceTask = createServiceTask(queue);
		mTryTokenFactory = programmeServices;
	}

	private ServiceTaskAdapter<TrackList> createServiceTask(BackgroundTaskQueue queue)
	{
		TrackListParentTaskDelegate taskDelegate = new TrackListParentTaskDelegate();
		PaginationTask<TrackList> paginationTask = new PaginationTask<TrackList>(taskDelegate);
		return new ServiceTaskAdapter<TrackList>(paginationTask, queue);
	}

	@Override
	public ServiceTask<TrackList> whenFinished(final WhenFinished<TrackList> whenFinished)
	{
		// Wraps the caller's callback so the joined pages are sorted by offset before delivery,
		// because pages are only appended one after another.
		return mServiceTask.whenFinished(new ServiceTask.WhenFinished<TrackList>()
		{
			@Override
			public void whenFinished(TrackList model)
			{
				whenFinished.whenFinished(model.sortByOffset());
			}
		});
	}

	@Override
	public ServiceTask<TrackList> onException(OnException onException)
	{
		return mServiceTask.onException(onException);
	}

	@Override
	public ServiceTask<TrackList> doWhile(Condition continueCondition)
	{
		return mServiceTask.doWhile(continueCondition);
	}

	@Override
	public void start()
	{
		mServiceTask.start();
	}

	private boolean hasNextPage(TrackList model)
	{
		return model.hasMoreItemsToLoad();
	}

	/**
	 * Appends in place: the head list is changed and returned, so the running result is one object
	 * that grows page by page.
	 */
	private TrackList concatenate(TrackList trackList, TrackList model)
	{
		trackList.appendTrackList(model);
		return trackList;
	}

	/**
	 * Each page is a fresh feed request for the same programme id, with only the page number
	 * changed.
	 */
	private ModelLoaderTask<TrackList> getTaskForPage(int page)
	{
		TrackListFeedParams params = new TrackListFeedParams(mProgrammeId, page);
		return new GetFeedModelTaskBase<TrackList>(mTrackListFeed, params, mTryTokenFactory);
	}

	/**
	 * Forwards PaginationTask's three callbacks to the outer instance's private methods, which
	 * read its feed, programme id and token factory.
	 */
	private class TrackListParentTaskDelegate implements PaginationTask.ParentTaskDelegate<TrackList>
	{
		@Override
		public ModelLoaderTask<TrackList> getTaskForPage(int page)
		{
			return PaginatedTrackListTask.this.getTaskForPage(page);
		}

		@Override
		public TrackList concatenate(TrackList head, TrackList appendage)
		{
			return PaginatedTrackListTask.this.concatenate(head, appendage);
		}

		@Override
		public boolean hasNextPage(TrackList model)
		{
			return PaginatedTrackListTask.this.hasNextPage(model);
		}
	}
}
