/*
 * Wraps a loader of one model type and presents it as a loader of another, converting each loaded
 * model with the subclass's convert method. Validity checks and queueing go straight to the
 * wrapped loader. The error listener goes to it as well and is also kept here for conversion
 * failures.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;

public abstract class ConvertedModelLoaderTask<T, T2> implements TaskQueue<T> {
	
	TaskQueue<T2> task;
	private ErrorListener errorListener;
	
	public ConvertedModelLoaderTask(final TaskQueue<T2> task) {
		this.task = task;
	}
	
	@Override
	public void setOnModelLoadedListener(final ModelLoadedListener<T> taskListener) {
		
		// Conversion runs inside the wrapped loader's callback, and a BaseDataException from it
		// goes to the error listener held at that moment, or nowhere if none is set.
		task.setOnModelLoadedListener(new ModelLoadedListener<T2>() {
			@Override
			public void onModelLoaded(final T2 model) {
				try {
					taskListener.onModelLoaded(convert(model));
				} catch (BaseDataException e) {
					if (errorListener != null) {
						errorListener.onError(e);
					}
				}
			}
		});
	}
	
	protected abstract T convert(T2 modelNotConverted) throws DetailedDataException;
	
	@Override
	public void setOnErrorListener(final ErrorListener errorListener) {
		// Also kept locally because the wrapped loader never sees conversion errors.
		this.errorListener = errorListener;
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
	
}
