/*
 * Unfollows a programme in two steps: it first loads the programme details through
 * ProgrammeDetailTask to learn its type, then sends the removal through RemoveFollowFeed on an
 * authenticated requester. The callbacks passed to whenFinished, onException and doWhile are
 * stored in fields and read by both steps. They must all be set before start, because the lookup's
 * listeners dereference them when they fire.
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

public final class RemoveFollowTask implements ServiceTask<FollowsFeedActionResult> {

	private final TlecId tlecId;
	private final FeedManager feedManager;
	private final TaskQueue queue;
	private final ProgrammeDetailTask programmeLookupTask;
	private WhenFinished<FollowsFeedActionResult> whenFinished;
	private ServiceTask.OnException onException;
	private ServiceTask.Condition continueCondition;
	private Requester authDecoratedBBCHttpClient;

	public RemoveFollowTask(final TlecId tlecId, final FeedManager feedManager, final TaskQueue queue, final Requester authDecoratedBBCHttpClient) {
		this.tlecId = tlecId;
		this.feedManager = feedManager;
		this.queue = queue;
		this.authDecoratedBBCHttpClient = authDecoratedBBCHttpClient;
		programmeLookupTask = new ProgrammeDetailTask(tlecId, feedManager);
		// Lookup failures go to the same onException handler as failures of the removal request.
		programmeLookupTask.setOnErrorListener(new ErrorListener() {
			@Override
			public void onError(BaseDataException exception) {
				onException.onException(exception);
			}
		});

		programmeLookupTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			@Override
			public void onModelLoaded(Programme programme) {
				onProgrammeLoaded(programme);
			}
		});

		// The lookup checks the caller's doWhile condition, so it stops under the same rule as the
		// removal request.
		programmeLookupTask.setValidityChecker(new ValidityCheck() {
			@Override
			public boolean isValid() {
				return continueCondition.isTrue();
			}
		});
	}

	/**
	 * Runs on a successful lookup and starts the second step; the programme's type is needed
	 * because the delete URL is built from both the type and the tlecId.
	 */
	private void onProgrammeLoaded(Programme programme) {
	    RemoveFollowFeed removeFollowFeed = new RemoveFollowFeed(feedManager.getFeedContext());
	    RemoveFollowFeed.Params params = new RemoveFollowFeed.Params(tlecId, programme.getType());
	    new BBCHttpClientMyRadioTask<FollowsFeedActionResult>(authDecoratedBBCHttpClient, removeFollowFeed, params)
		    .whenFinished(whenFinished).doWhile(continueCondition).onException(onException).start();
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> whenFinished(WhenFinished<FollowsFeedActionResult> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<FollowsFeedActionResult> doWhile(Condition condition) {
		this.continueCondition = condition;
		return this;
	}

	@Override
	public void start() {
		programmeLookupTask.enqueue(queue);
	}
}
