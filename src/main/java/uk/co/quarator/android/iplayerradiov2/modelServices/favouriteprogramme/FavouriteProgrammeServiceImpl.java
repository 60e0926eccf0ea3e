/*
 * Builds favourite programme tasks that share one authenticated requester and feed manager. Each
 * is-favourite task receives the same request holder and main handler created here. A request for
 * all favourites builds a new feed and params object for each call and wraps them in a plain
 * BBCHttpClientTask.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandler;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandlerImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.BBCHttpClientTask;
import uk.co.quarator.http.Requester;

public final class FavouriteProgrammeServiceImpl implements FavouriteProgrammeService {

	private Requester authDecoratedBBCHttpClient;
	private RequestHolder<Page<Programme>> allFavouriteRequestHolder;
	/**
	 * One holder is passed to every IsFavouriteProgrammeTask this service creates.
	 */
	private RequestHolder<FavouriteProgrammeState> isFavouriteRequestHolder;
	private final MainHandler mainHandler;
	private final FeedManager feedManager;

	public FavouriteProgrammeServiceImpl(FeedManager feedManager, Requester authDecoratedBBCHttpClient) {
		this.feedManager = feedManager;
		this.authDecoratedBBCHttpClient = authDecoratedBBCHttpClient;
		allFavouriteRequestHolder = new RequestHolder<Page<Programme>>();
		isFavouriteRequestHolder = new RequestHolder<FavouriteProgrammeState>();
		// One main handler per service instance, shared by all is-favourite tasks.
		mainHandler = new MainHandlerImpl();
	}

	@Override
	public ServiceTask<FavouriteProgrammeState> createIsFavouriteProgrammeTask(ProgrammeId programmeId, TaskQueue queue) {
		return new IsFavouriteProgrammeTask(programmeId, feedManager, queue, authDecoratedBBCHttpClient, isFavouriteRequestHolder, mainHandler);
	}

	@Override
	public ServiceTask<Page<Programme>> createAllFavouriteProgrammesTask(TaskQueue queue, int page, final SortOrder sortOrder) {

		// A new feed is built on each call, so each page request reads the feed context's current
		// config.
		AllFavouritesFeed allFavouritesFeed = new AllFavouritesFeed(feedManager.getFeedContext());
		AllFavouritesFeed.Params allFavouritesFeedParams = new AllFavouritesFeed.Params(page, sortOrder);
		// This uses the plain BBCHttpClientTask, not the favourite variant, so 404, 401 and 403
		// follow that class's error handling.
		return new BBCHttpClientTask<Page<Programme>>(authDecoratedBBCHttpClient, allFavouritesFeed, allFavouritesFeedParams);
	}
}
