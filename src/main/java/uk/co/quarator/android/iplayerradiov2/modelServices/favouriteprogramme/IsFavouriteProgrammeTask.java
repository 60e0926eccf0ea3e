/*
 * Answers whether one programme is a favourite in two queued steps. start enqueues a programme
 * detail lookup. When the programme loads, onProgrammeLoaded takes its type, builds an
 * IsFavouriteProgrammeFeed request and hands it to a My Radio HTTP task, which reports to the same
 * finish, exception and continue callbacks. The lookup's error and validity hooks read those
 * callbacks only when they fire, so whenFinished, onException and doWhile must all be set before
 * start.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandler;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService.FavouriteProgrammeState;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.BBCHttpClientMyRadioTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;

final class IsFavouriteProgrammeTask implements ServiceTask<FavouriteProgrammeState> {
	
	private final ProgrammeId programmeId;
	private final FeedManager feedManager;
	private final TaskQueue queue;

	/**
	 * The lookup's validity hook checks this condition, and it is also passed on to the HTTP task,
	 * so a false result stops either step from going on.
	 */
	private Condition continueCondition;
	private WhenFinished<FavouriteProgrammeState> whenFinished;
	private OnException onException;
	
	private Requester bbcHttpClient;
	private final RequestHolder<FavouriteProgrammeState> requestHolder;
	private final MainHandler mainHandler;

	
	/**
	 * Created and wired in the constructor; start only enqueues it.
	 */
	private final ProgrammeDetailTask programmeLookupTask;
	
	IsFavouriteProgrammeTask(ProgrammeId programmeId, FeedManager feedManager, TaskQueue queue, Requester bbcHttpClient, RequestHolder<FavouriteProgrammeState> requestHolder, MainHandler mainHandler) {
		this.programmeId = programmeId;
		this.feedManager = feedManager;
		this.queue = queue;
		this.bbcHttpClient = bbcHttpClient;
		this.requestHolder = requestHolder;
		this.mainHandler = mainHandler;
		
		// The programme type is needed to build the request, so the programme is looked up first
		programmeLookupTask = new ProgrammeDetailTask(programmeId, feedManager);
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			public void onError(BaseDataException e) {
				// A lookup failure goes straight to the caller's handler, so the favourite request
				// is never sent.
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
				// Evaluated when the lookup asks, not at construction, so doWhile may be called
				// after the constructor as long as it comes before start.
				return continueCondition.isTrue();
			}
		});		
	}
	
	private void onProgrammeLoaded(Programme programme) {
		// A new feed is built on each load, so it picks up the feed context's current config.
		IsFavouriteProgrammeFeed feed = new IsFavouriteProgrammeFeed(feedManager.getFeedContext());
		IsFavouriteProgrammeFeed.Params params = new IsFavouriteProgrammeFeed.Params(programmeId, programme.getType());
		// The callbacks are read at this point, so changing them after the programme has loaded
		// does not affect the HTTP step.
		new BBCHttpClientMyRadioTask<FavouriteProgrammeState>(bbcHttpClient, feed, params)
				.whenFinished(whenFinished).doWhile(continueCondition).onException(onException).start();
	}
	
	@Override
	public ServiceTask<FavouriteProgrammeState> whenFinished(WhenFinished<FavouriteProgrammeState> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<FavouriteProgrammeState> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<FavouriteProgrammeState> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		// Returns once the lookup is queued; the answer arrives later through whenFinished or
		// onException.
		programmeLookupTask.enqueue(queue);
	}

}
