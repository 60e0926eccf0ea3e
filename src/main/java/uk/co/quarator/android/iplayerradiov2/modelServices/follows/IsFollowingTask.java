/*
 * Finds out whether a programme is followed in two steps: a programme detail lookup for the id,
 * then an is-following request that needs the programme's type. start puts the lookup on the
 * queue. When the programme loads, onProgrammeLoaded builds an IsFollowingFeed and runs it through
 * a BBCHttpClientMyRadioTask, using the client given at construction. Lookup errors, the validity
 * check and the final result all go through the same onException, doWhile and whenFinished
 * callbacks, which must therefore be set before start.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandler;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService.FollowState;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;

/**
 * Looks up a programme and then queries if it is followed (and returns result).
 */
public final class IsFollowingTask implements ServiceTask<FollowState> {
	private final TlecId tlecId;
	private final TaskQueue queue;
	private ServiceTask.Condition continueCondition;
	private ServiceTask.OnException onException;
	private ServiceTask.WhenFinished<FollowState> whenFinished;
	/**
	 * This and mainHandler come from FollowsServiceImpl, which passes the same instances to every
	 * is-following task it creates.
	 */
	private final RequestHolder<FollowState> requestHolder;
	private final MainHandler mainHandler;

	private final ProgrammeDetailTask programmeLookupTask;
	private Requester bbcHttpClient;
	private final FeedManager feedManager;

	public IsFollowingTask(TlecId tlecId, final FeedManager feedManager,
			TaskQueue taskQueue, Requester bbcHttpClient,
			RequestHolder<FollowState> isFollowingRequestHolder, MainHandler mainHandler) {
		this.tlecId = tlecId;
		this.feedManager = feedManager;
		this.queue = taskQueue;
		this.bbcHttpClient = bbcHttpClient;
		this.requestHolder = isFollowingRequestHolder;
		this.mainHandler = mainHandler;
		programmeLookupTask = new ProgrammeDetailTask(tlecId, feedManager);
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			// A lookup failure is passed straight to the caller's onException.
			@Override public void onError(BaseDataException exception) { onException.onException(exception); }});
		programmeLookupTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			@Override public void onModelLoaded(Programme model) { onProgrammeLoaded(model); }});
		programmeLookupTask.setValidityChecker(new ValidityCheck() {
			// The lookup consults the caller's doWhile condition through this check, and the same
			// condition is handed on to the request task below.
			@Override public boolean isValid() { return continueCondition.isTrue(); }});
	}

	private void onProgrammeLoaded(final Programme model) {
		IsFollowingFeed mFeed = new IsFollowingFeed(feedManager.getFeedContext());
		IsFollowingFeed.Params p = new IsFollowingFeed.Params(tlecId, model.getType());
		// The request task is started directly rather than through the queue; the callbacks are
		// read from the fields at this moment, so the caller's latest values are used.
		new BBCHttpClientMyRadioTask<FollowState>(bbcHttpClient, mFeed, p)
		.whenFinished(whenFinished).doWhile(continueCondition).onException(onException).start();
	}

	@Override
	public ServiceTask<FollowState> whenFinished(WhenFinished<FollowState> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<FollowState> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<FollowState> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		programmeLookupTask.enqueue(queue);
	}
}
