/*
 * Loads a paged result one page at a time, merging each page into a running total and reporting
 * only the merged result once the delegate says no page follows. The delegate supplies each page's
 * loader, decides whether more pages exist and concatenates results; it must be set before
 * enqueueing. Each page loader gets the current error listener and validity checker. Every page
 * after the first is queued with enqueueAtFront on the stored queue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;

public final class PaginationTask<T> implements TaskQueue<T> {

	private ParentTaskDelegate<T> parentTask;
	private uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler;
	private ValidityCheck validityChecker;
	private ErrorListener onErrorListener;
	/**
	 * Never reset, nor is the merged result, so enqueueing the same instance again continues from
	 * the last page reached with the earlier pages still merged.
	 */
	private int page = 1;
	
	private T modelResult = null;
	private ModelLoadedListener<T> onModelLoadedListener;

	public void setParentTask(ParentTaskDelegate parentTask) {
		this.parentTask = parentTask;
	}

	private void onPageLoaded(final T pageResult) {
		updateModel(pageResult);
		if (parentTask.hasNextPage(pageResult)) {
			loadNextPage();
		} else {
			notifyTaskListener(modelResult);
		}
	}

	private void updateModel(T modelResult) {
		// The first page becomes the total as is; later pages are joined on, e.g. pages A, B, C
		// give concatenate(concatenate(A, B), C).
		if (this.modelResult == null) {
			this.modelResult = modelResult;
		} else {
			this.modelResult = parentTask.concatenate(this.modelResult, modelResult);
		}
	}

	private void loadNextPage() {
		page++;
		getPageTask(page).enqueueAtFront(handler);
	}

	private void notifyTaskListener(final T finalResult) {
		if (onModelLoadedListener != null) {
			onModelLoadedListener.onModelLoaded(finalResult);
		}
	}

	private TaskQueue<T> getPageTask(int page) {
		TaskQueue<T> pageTask = parentTask.getTaskForPage(page);
		pageTask.setOnErrorListener(onErrorListener);
		pageTask.setValidityChecker(validityChecker);
		pageTask.setOnModelLoadedListener(new ModelLoadedListener<T>() {
			@Override
			public void onModelLoaded(final T model) {
				onPageLoaded(model);
			}
		});
		return pageTask;
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<T> taskListener) {
		this.onModelLoadedListener = taskListener;
	}

	@Override
	public void setOnErrorListener(ErrorListener errorListener) {
		onErrorListener = errorListener;
	}

	@Override
	public void setValidityChecker(final ValidityCheck validityChecker) {
		this.validityChecker = validityChecker;
	}

	@Override
	public void enqueueAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		this.handler = handler;
		getPageTask(page).enqueueAtFront(handler);
	}

	@Override
	public void enqueue(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
		this.handler = handler;
		getPageTask(page).enqueue(handler);
	}

	public static interface ParentTaskDelegate<T> {
		TaskQueue<T> getTaskForPage(int page);

		boolean hasNextPage(T pageResult);

		T concatenate(T previousResult, T newResult);
	}
}
