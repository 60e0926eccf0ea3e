/*
 * Wraps a model loader so an optional interceptor can swap or adjust each loaded model before it
 * reaches the listener; every other call is passed straight to the wrapped loader.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;

public final class InterceptableModelLoaderTask<T> implements TaskQueue<T> {

	TaskQueue<T> task;
	Interceptor<T> interceptor;

	public InterceptableModelLoaderTask(final TaskQueue<T> task) {
		this.task = task;
	}

	/**
	 * May be set or changed after the loaded listener, since the interceptor field is read each
	 * time a model arrives.
	 */
	public void setInterceptor(final Interceptor<T> interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	public void setOnModelLoadedListener(final ModelLoadedListener<T> taskListener) {
		task.setOnModelLoadedListener(new ModelLoadedListener<T>() {
			@Override
			public void onModelLoaded(final T model) {
				T resultModel = model;
				if (interceptor != null) {
					// Whatever the interceptor returns, null included, is what the listener
					// receives; with no interceptor the model passes through unchanged.
					resultModel = interceptor.interceptModelLoad(resultModel);
				}
				taskListener.onModelLoaded(resultModel);
			}
		});
	}

	@Override
	public void setOnErrorListener(final ErrorListener errorListener) {
		task.setOnErrorListener(errorListener);
	}

	@Override
	public void setValidityChecker(final ValidityCheck validityChecker) {
		task.setValidityChecker(validityChecker);
	}

	@Override
	public void enqueueAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		task.enqueueAtFront(handler);
	}

	@Override
	public void enqueue(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		task.enqueue(handler);
	}

	public static interface Interceptor<T> {
		T interceptModelLoad(T model);
	}
}
