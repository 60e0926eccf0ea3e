/*
 * Runs two model loads in sequence, feeding the first result into the creation of the second. A
 * subclass supplies the first loader and, once its model arrives, the second loader built from
 * that model. The error listener and validity checker are copied onto each loader, while only the
 * second loader reports to the caller's loaded listener. Listeners must be set before enqueueing,
 * because they are copied when the loaders are built. If building a loader fails, the failure is
 * reported through the error listener instead of loading.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;

public abstract class ChainedModelLoaderTask<T1, T2> implements TaskQueue<T2> {

	public ModelLoadedListener<T2> onModelLoadedListener;
	public ErrorListener onErrorListener;
	public ValidityCheck validityChecker;
	private uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler;

	public ChainedModelLoaderTask() {
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<T2> onModelLoadedListener) {
		this.onModelLoadedListener = onModelLoadedListener;
	}
	
	@Override
	public void setOnErrorListener(ErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	@Override
	public void setValidityChecker(final ValidityCheck validityChecker) {
		this.validityChecker = validityChecker;
	}

	@Override
	public void enqueueAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		// Stored before anything runs, because the second loader is enqueued on it from the first
		// loader's callback.
		this.handler = handler;
		
		try {
			getFirstTask().enqueueAtFront(handler);
		} catch (TaskCreationFailedException e) {
			// A failed build is turned into a queued task so the error is still reported through
			// the queue, placed at the front here to match enqueueAtFront.
			handler.addFirst(new NotifyErrorBackgroundTask(e));
		}
	}

	@Override
	public void enqueue(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		this.handler  = handler;
		
		try {
			getFirstTask().enqueue(handler);
		} catch (TaskCreationFailedException e) {
			handler.addLast(new NotifyErrorBackgroundTask(e));
		}
	}

	private TaskQueue getFirstTask() throws TaskCreationFailedException {
		TaskQueue<T1> firstModelLoader = getModelLoaderTask();
		copyDelegates(firstModelLoader);
		// Replaces any listener on the first loader so its result goes to the chaining step rather
		// than to the caller.
		firstModelLoader.setOnModelLoadedListener(new ModelLoadedListener<T1>() {
			@Override
			public void onModelLoaded(T1 model) {
				onFirstModelLoaded(model);
			}
		});
		return firstModelLoader;
	}

	protected abstract TaskQueue<T1> getModelLoaderTask() throws TaskCreationFailedException;
	
	private class NotifyErrorBackgroundTask implements RetryableTask {
		private final BaseDataException mException;

		public NotifyErrorBackgroundTask(final TaskCreationFailedException e) {
			mException = e;
		}
		
		@Override
		public boolean shouldRetry() {
			return false;
		}
		
		@Override
		public void onPostExecute() {
			// The error is dropped when the validity checker reports invalid; without a checker it
			// is always delivered.
			if (checkValidity()) {
				notifyError(mException);
			}
		}
		
		@Override
		public void doInBackground() {
		}
		
		@Override
		public int getRetryDelay() {
			return 0;
		}
	}
	
	private void notifyError(final BaseDataException e) {
		if (onErrorListener != null) {
			onErrorListener.onError(e);
		}
	}
	
	private void copyDelegates(final TaskQueue modelLoader) {
		modelLoader.setOnErrorListener(onErrorListener);
		modelLoader.setValidityChecker(validityChecker);
	}
	
	private void onFirstModelLoaded(final T1 firstModel) {
		try {
			createAndEnqueueNextTask(firstModel);
		} catch (TaskCreationFailedException e) {
			notifyError(e);
		}
	}

	private void createAndEnqueueNextTask(final T1 firstModel)
			throws TaskCreationFailedException {
		TaskQueue<T2> nextModelLoader = getNextModelLoaderTask(firstModel);
		copyDelegates(nextModelLoader);
		nextModelLoader.setOnModelLoadedListener(onModelLoadedListener);
		// Uses enqueueAtFront even when the chain was started with enqueue.
		nextModelLoader.enqueueAtFront(handler);
	}
	
	private boolean checkValidity() {
		return validityChecker == null || validityChecker.isValid();
	}
	
	protected abstract TaskQueue<T2> getNextModelLoaderTask(final T1 model) throws TaskCreationFailedException;
	
	public static class TaskCreationFailedException extends BaseDataException {
		public TaskCreationFailedException(final Throwable e) {
			super(e);
		}
	}
}
