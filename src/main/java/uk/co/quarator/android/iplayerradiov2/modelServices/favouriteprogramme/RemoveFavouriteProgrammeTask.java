/*
 * Removes one programme from the favourites in two queued steps. start enqueues a programme detail
 * lookup for the id. When the programme loads, its type is used to build a
 * RemoveFavouriteProgrammeFeed request, which a favourite-programme HTTP task sends through the
 * supplied requester with the same finish, exception and continue callbacks. The lookup's hooks
 * read those callbacks only when they fire, so whenFinished, onException and doWhile must all be
 * set before start.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;

final public class RemoveFavouriteProgrammeTask implements ServiceTask<FavouriteProgrammeFeedActionResult> {
	
	private final ProgrammeId programmeId;
	private final FeedManager feedManager;
	private final TaskQueue queue;

	private Condition continueCondition;
	private WhenFinished<FavouriteProgrammeFeedActionResult> whenFinished;
	private OnException onException;
	
	/**
	 * The requester handed to the HTTP task in onProgrammeLoaded; the lookup step goes through the
	 * feed manager instead.
	 */
	private Requester authDecoratedBBCHttpClient;
	private final ProgrammeDetailTask programmeLookupTask;
	
	public RemoveFavouriteProgrammeTask(ProgrammeId programmeId, FeedManager feedManager, TaskQueue queue, Requester authDecoratedBBCHttpClient) {
		this.programmeId = programmeId;
		this.feedManager = feedManager;
		this.queue = queue;
		this.authDecoratedBBCHttpClient = authDecoratedBBCHttpClient;		
		
		// The programme type is needed to build the request, so the programme is looked up first
		programmeLookupTask = new ProgrammeDetailTask(programmeId, feedManager);
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			public void onError(BaseDataException e) {
				// A failed lookup ends the task here, and no removal request is sent.
				onException.onException(e);
			}
		});
		programmeLookupTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			public void onModelLoaded(Programme programme) {
				onProgrammeLoaded(programme);
			}
		});		
		programmeLookupTask.setValidityChecker(new ValidityCheck() {
			public boolean isValid() {
				// Evaluated each time the lookup checks validity, so a condition that has turned
				// false stops the removal before it is requested.
				return continueCondition.isTrue();
			}
		});		
	}

	private void onProgrammeLoaded(Programme programme) {		
		RemoveFavouriteProgrammeFeed feed = new RemoveFavouriteProgrammeFeed(feedManager.getFeedContext());		
		RemoveFavouriteProgrammeFeed.Params params = new RemoveFavouriteProgrammeFeed.Params(programmeId, programme.getType());		
		// The callbacks are read now, so later calls to whenFinished, onException or doWhile do
		// not reach this HTTP task.
		new BBCHttpClientFavouriteProgrammeTask<FavouriteProgrammeFeedActionResult>(authDecoratedBBCHttpClient, feed, params)
				.whenFinished(whenFinished).doWhile(continueCondition).onException(onException).start();
	}

	@Override
	public ServiceTask<FavouriteProgrammeFeedActionResult> whenFinished(WhenFinished<FavouriteProgrammeFeedActionResult> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<FavouriteProgrammeFeedActionResult> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<FavouriteProgrammeFeedActionResult> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		// Only queues the lookup; the outcome arrives later through the callbacks.
		programmeLookupTask.enqueue(queue);
	}

}
