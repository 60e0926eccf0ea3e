/*
 * Adds a follow in two steps: it first loads the programme details for the id, because the add url
 * needs the programme type, and then it sends the add request. start only enqueues the lookup.
 * When the programme arrives, onProgrammeLoaded builds an AddFollowFeed and runs it through a
 * BBCHttpClientMyRadioTask. The same whenFinished, doWhile and onException callbacks serve both
 * steps, so lookup failures and request failures reach the caller the same way. These callbacks
 * must be set before start, because the lookup listeners read the fields only when they fire.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;

/**
 * Looks up a programme and then adds a follow for it (and returns result).
 */
public final class AddFollowTask implements ServiceTask<FollowsFeedActionResult> {
	private final TlecId tlecId;
	private final TaskQueue queue;
	private ServiceTask.Condition continueCondition;
	private ServiceTask.OnException onException;
	private ServiceTask.WhenFinished<FollowsFeedActionResult> whenFinished;

	private final ProgrammeDetailTask programmeLookupTask;
	/**
	 * The client the add request is sent through; the programme lookup does not use it.
	 */
	private Requester authDecoratedBBCHttpClient;
	private final FeedManager feedManager;

	public AddFollowTask(TlecId tlecId, final FeedManager feedManager,
			TaskQueue taskQueue, Requester authDecoratedBBCHttpClient) {
		this.tlecId = tlecId;
		this.feedManager = feedManager;
		this.queue = taskQueue;
		this.authDecoratedBBCHttpClient = authDecoratedBBCHttpClient;
		programmeLookupTask = new ProgrammeDetailTask(tlecId, feedManager);
		// The anonymous listeners read onException and continueCondition when they run, not when
		// they are registered, so values set through the fluent methods after construction are
		// still seen.
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			@Override public void onError(BaseDataException exception) { onException.onException(exception); }});
		programmeLookupTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			@Override public void onModelLoaded(Programme model) { onProgrammeLoaded(model); }});
		programmeLookupTask.setValidityChecker(new ValidityCheck() {
			@Override public boolean isValid() { return continueCondition.isTrue(); }});
	}

	private void onProgrammeLoaded(final Programme model) {
		AddFollowFeed mFeed = new AddFollowFeed(feedManager.getFeedContext());
		// The type comes from the loaded programme; the id is the one the task was built with.
		AddFollowFeed.Params p = new AddFollowFeed.Params(tlecId, model.getType());
		// The request task is started directly rather than enqueued, and it is handed the caller's
		// callbacks, so the final result and any request failure come from it.
		new BBCHttpClientMyRadioTask<FollowsFeedActionResult>(authDecoratedBBCHttpClient, mFeed, p)
		.whenFinished(whenFinished).doWhile(continueCondition).onException(onException).start();
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> whenFinished(
			WhenFinished<FollowsFeedActionResult> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		programmeLookupTask.enqueue(queue);
	}
}
