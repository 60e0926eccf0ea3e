/*
 * Creates the follows tasks and wires each one to its feed and to the client passed in as
 * authDecoratedBBCHttpClient. The is-following and all-follows tasks send their requests through
 * that client. The thumbnail task loads through the FeedManager's model loader on the given queue.
 * One RequestHolder and one MainHandler are made per service, and every is-following task it
 * creates shares them.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandler;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandlerImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.BBCHttpClientTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;

/**
 * Façade to encapsulate the facilities required for pulling in follows.
 */
public final class FollowsServiceImpl implements FollowsService {
	private final FeedManager feedManager;
	private Requester authDecoratedBBCHttpClient;
	private RequestHolder<Page<Follow>> allFollowingRequestHolder;
	private RequestHolder<FollowState> isFollowingRequestHolder;
	private MainHandler mainHandler;

	public FollowsServiceImpl(FeedManager feedManager, Requester authDecoratedBBCHttpClient) {
		this.feedManager = feedManager;
		this.authDecoratedBBCHttpClient = authDecoratedBBCHttpClient;
		allFollowingRequestHolder = new RequestHolder<Page<Follow>>();
		isFollowingRequestHolder = new RequestHolder<FollowState>();
		mainHandler = new MainHandlerImpl();
	}

	@Override
	public ServiceTask<FollowState> createIsFollowingTask(TlecId tlcId, TaskQueue queue) {
		// Each call returns a new task, but the holder and handler passed to it are the same
		// instances on every call.
		return new IsFollowingTask(tlcId, feedManager, queue, authDecoratedBBCHttpClient, isFollowingRequestHolder, mainHandler);
	}

	@Override
	public ServiceTask<Page<Follow>> createAllFollowingTask(TaskQueue taskQueue, int page, SortOrder sortOrder) {
		// A fresh feed and params are made on each call, and the plain BBCHttpClientTask is used
		// here rather than the MyRadio subclass, so the base task's error handling applies.
		AllFollowsFeed feed = new AllFollowsFeed(feedManager.getFeedContext());
		AllFollowsFeed.Params newestParams = new AllFollowsFeed.Params(page, sortOrder);
		return new BBCHttpClientTask<Page<Follow>>(authDecoratedBBCHttpClient, feed, newestParams);
	}

	@Override
	public ServiceTask<BitmapHolder> createFollowThumbnailImageTask(String imageUrl, TaskQueue queue) {
		FollowsThumbnailFeed.Params params = new FollowsThumbnailFeed.Params();
		params.imageUrl = imageUrl;
		// Unlike the other feeds, the thumbnail feed is fetched from the FeedManager rather than
		// constructed here.
		ModelLoader<BitmapHolder> loader = new ModelLoader<BitmapHolder>(feedManager.getFeed(FollowsThumbnailFeed.class), params, feedManager);
		return new ServiceTaskAdapter<BitmapHolder>(loader, queue);
	}
}
