/*
 * Pairs each favourites request with its feed. Each method takes the feed instance from the
 * FeedManager by class and builds the matching params. It wraps both in a TaskQueue that also
 * holds the manager, then adapts that to a ServiceTask bound to the caller's queue. The params
 * type must match what the feed's prepareRequest casts to, so each method builds its own.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ProgrammeImage;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.tasks.BackgroundTaskQueue;

public final class FavouritesServiceImpl implements FavouritesService {

	/**
	 * Supplies feed instances and is handed to every TaskQueue created here.
	 */
	private final FeedManager feedManager;

	
	public FavouritesServiceImpl(FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	public ServiceTask<FavouritesService$FavouriteState> createIsFavouriteTask(String tlecId, BackgroundTaskQueue requestQueue) {
		final Feed<FavouritesService$FavouriteState> feed = feedManager.getFeed(IsFavouriteFeed.class);
		final IsFavouriteFeed$Params params = new IsFavouriteFeed$Params(tlecId);
		final TaskQueue<FavouritesService$FavouriteState> task = new TaskQueue<FavouritesService$FavouriteState>(feed, params, feedManager);
		return new ServiceTaskAdapter<FavouritesService$FavouriteState>(task, requestQueue);
	}

	@Override
	public ServiceTask<List<Favourite>> createAllFavouritesTask(BackgroundTaskQueue requestQueue) {
		final Feed<List<Favourite>> feed = feedManager.getFeed(AllFavouritesFeed.class);
		// A plain FeedParams is enough because AllFavouritesFeed reads only the storage hint.
		final FeedParams params = new FeedParams();
		final TaskQueue<List<Favourite>> task = new TaskQueue<List<Favourite>>(feed, params, feedManager);
		return new ServiceTaskAdapter<List<Favourite>>(task, requestQueue);
	}

	@Override
	public ServiceTask<ProgrammeImage> createFavouriteThumbnailImageTask(String imagePath,  BackgroundTaskQueue requestQueue) {
		Feed<ProgrammeImage> bitmapFeed = feedManager.getFeed(FavouriteThumbnailFeed.class);
		// The path goes into imageUrl, which FavouriteThumbnailFeed converts with UrlUtils.toUrl.
		FavouriteThumbnailFeed$Params params = new FavouriteThumbnailFeed$Params();
		params.imageUrl = imagePath;
		TaskQueue<ProgrammeImage> task = new TaskQueue<ProgrammeImage>(bitmapFeed, params, feedManager);
		return new ServiceTaskAdapter<ProgrammeImage>(task, requestQueue);
	}


}
