/*
 * Adapts a feed-level task to the ServiceTask interface so callers can chain callbacks and then
 * start it. whenFinished, onException and doWhile each install a listener or checker on the
 * wrapped task and return this. start enqueues the task on the queue given at construction.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ServiceTaskAdapter<MODEL_TYPE> implements ServiceTask<MODEL_TYPE> {

	private final TaskQueue queue;
	private final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<MODEL_TYPE> task;
	/**
	 * Defaults to ServiceTask.alwaysTrue, so start raises no warning unless doWhile was called.
	 */
	private ServiceTask.Condition continueCondition = ServiceTask.alwaysTrue;

	public ServiceTaskAdapter(uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<MODEL_TYPE> task, TaskQueue queue) {
		this.task = task;
		this.queue = queue;
	}

	@Override
	public ServiceTask<MODEL_TYPE> whenFinished(final WhenFinished<MODEL_TYPE> whenFinished) {
		this.task.setOnModelLoadedListener(new ModelLoadedListener<MODEL_TYPE>(){
			@Override
			public void onModelLoaded(MODEL_TYPE model) {
				whenFinished.whenFinished(model);
			}});
		return this;
	}

	@Override
	public ServiceTask<MODEL_TYPE>onException(final OnException onException) {
		this.task.setOnErrorListener(new ErrorListener() {
			@Override
			public void onError(BaseDataException exception) {
				onException.onException(exception);
			}
		});
		return this;
	}

	@Override
	public ServiceTask<MODEL_TYPE> doWhile(final Condition continueCondition) {
		// Kept here for start's check and also forwarded as the task's validity checker, so one
		// condition serves both.
		this.continueCondition = continueCondition;
		this.task.setValidityChecker(new ValidityCheck() {
			@Override
			public boolean isValid() {
				return continueCondition.isTrue();
			}
		});
		return this;
	}

	@Override
	public void start() {
		// The false condition is only logged, and only when logging is enabled. The task is
		// enqueued either way.
		if(Logger.isEnabled() && ! continueCondition.isTrue()) Logger.error("ServiceTaskAdapter", "Start called when continue condition is false.");
		task.enqueue(queue);
	}

}
