/*
 * Adds a programme to the user's favourites in two stages. First a programme detail lookup runs on
 * the queue to find the programme's type, which the add feed's URL needs. Then an authenticated
 * task posts the AddFavouriteProgrammeFeed request. The handlers set through whenFinished,
 * onException and doWhile are read from fields when the lookup calls back, then handed to the
 * posting task. onException and the continue condition have no defaults, so both must be set
 * before start().
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.BBCHttpClientMyRadioTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.http.Requester;

public final class AddFavouriteProgrammeTask implements ServiceTask<FavouriteProgrammeFeedActionResult> {

	/**
	 * Used only for the second stage, the POST request.
	 */
	private Requester authDecoratedBBCHttpClient;
	private final ProgrammeDetailTask programmeLookupTask;
	private final TaskQueue queue;
	private final FeedManager feedManager;
	private final ProgrammeId programmeId;
	private ServiceTask.WhenFinished<FavouriteProgrammeFeedActionResult> whenFinished;
	/**
	 * No default; the lookup's error listener dereferences this field.
	 */
	private ServiceTask.OnException onException;
	/**
	 * No default; the lookup's validity check dereferences this field.
	 */
	private ServiceTask.Condition continueCondition;

	public AddFavouriteProgrammeTask(ProgrammeId declaredId, FeedManager feedManager, TaskQueue queue, Requester authHttpClient) {
		this.programmeId = declaredId;
		this.feedManager = feedManager;
		this.queue = queue;
		this.authDecoratedBBCHttpClient = authHttpClient;
		// Built once in the constructor, so start() only enqueues the lookup that already exists.
		programmeLookupTask = new ProgrammeDetailTask(declaredId, feedManager);
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			@Override public void onError(BaseDataException e) {
				onException.onException(e);
			}
		});
		programmeLookupTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			@Override public void onModelLoaded(Programme model) {
				onProgrammeLoaded(model);
			}
		});
		// Ties the lookup's validity to the caller's continue condition, so it stops if the caller
		// no longer wants the result.
		programmeLookupTask.setValidityChecker(new ValidityCheck() {
			@Override public boolean isValid() {
				return continueCondition.isTrue();
			}
		});
	}

	/**
	 * The programme is fetched only for its type; the id in the request comes from the
	 * constructor.
	 */
	private void onProgrammeLoaded(Programme programme) {
		AddFavouriteProgrammeFeed feed = new AddFavouriteProgrammeFeed(feedManager.getFeedContext());
		AddFavouriteProgrammeFeed.Params params = new AddFavouriteProgrammeFeed.Params(programmeId, programme.getType());
		BBCHttpClientMyRadioTask<FavouriteProgrammeFeedActionResult> addingTask = new BBCHttpClientMyRadioTask<FavouriteProgrammeFeedActionResult>(authDecoratedBBCHttpClient, feed, params);
		// The handler values are copied at this moment, so changing them afterwards does not reach
		// the posting task.
		addingTask.whenFinished(whenFinished);
		addingTask.doWhile(continueCondition);
		addingTask.onException(onException);
		addingTask.start();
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
		// The programme lookup runs on the given queue; the POST request is sent only after the
		// lookup succeeds.
		programmeLookupTask.enqueue(queue);
	}

}
