/*
 * Supplies a Programme for a top-level programme id, preferring data read from its download and
 * otherwise using a wrapped detail task. The constructor points the detail task's listeners and
 * validity check at this object's fields through small forwarding classes. On enqueue, the
 * download lookup runs at once on the calling thread. On success a queued task reports the built
 * programme. On a DetailedDataException the detail task is enqueued in its place, at the same end
 * of the queue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListeners;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelListeners;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * Loads a programme from its download, falling back to the wrapped programme detail task
 * when the download service cannot provide it
 */
class WrappedDownloadedProgrammeTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Programme> {

	private final TopLevelProgrammeIdentifier programmeId;
	private final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Programme> programmeDetailTask;
	private final DownloadManager downloadServices;
	
	/**
	 * Fields start as no-op listeners and an always-valid check, so every callback can run even
	 * when a setter is never called.
	 */
	private ModelLoadedListener<Programme> onModelLoadedListener = ModelListeners.getNoOpListener();
	private ValidityCheck validityChecker = ValidityCheck.ALWAYS_VALID;
	private ErrorListener onErrorListener = ErrorListeners.noOpErrorListener;

	public WrappedDownloadedProgrammeTask(
			TopLevelProgrammeIdentifier programmeId,
			uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Programme> programmeDetailTask, DownloadManager downloadServices) {
		this.programmeId = programmeId;
		this.programmeDetailTask = programmeDetailTask;
		this.downloadServices = downloadServices;
		
		// delegate to programmeDetailTask
		programmeDetailTask.setOnErrorListener(new ErrorListener() {
			public void onError(BaseDataException exception) {
				onErrorListener.onError(exception);
			}			
		});
		
		programmeDetailTask.setValidityChecker(new ValidityCheck() {
			public boolean isValid() {
				return validityChecker.isValid();
			}
		});
		
		programmeDetailTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>() {
			public void onModelLoaded(Programme model) {
				onModelLoadedListener.onModelLoaded(model);
			}
		});
	}

	private Programme buildProgrammeFromDownload(DownloadItemReader entity) {
		ProgrammeBuilder builder = new ProgrammeBuilder();
		builder.setDownloadEntity(entity);
		return builder.build();
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<Programme> listener) {
		this.onModelLoadedListener = listener;
	}

	@Override
	public void setOnErrorListener(ErrorListener errorListener) {
		this.onErrorListener = errorListener;		
	}

	@Override
	public void setValidityChecker(ValidityCheck validityChecker) {
		this.validityChecker  = validityChecker;		
	}

	@Override
	public void enqueueAtFront(TaskQueue queue) {
		try {
			// The download lookup happens here, before anything is queued; a failure only selects
			// the detail task and is never sent to the error listener.
			Programme programme = getProgrammeFromDownloadService();
			queue.addFirst(new AsyncNotifyProgrammeLoaded(programme));
		} catch (DetailedDataException e) {
			programmeDetailTask.enqueueAtFront(queue);
		}
	}

	@Override
	public void enqueue(TaskQueue queue) {
		try {
			Programme programme = getProgrammeFromDownloadService();
			queue.addLast(new AsyncNotifyProgrammeLoaded(programme));
		} catch (DetailedDataException e) {
			programmeDetailTask.enqueue(queue);
		}
	}

	private Programme getProgrammeFromDownloadService() throws DetailedDataException {
		// Looks the download up by the identifier's string value; a DetailedDataException from
		// findEntity propagates so the enqueue methods can choose the fallback.
		return buildProgrammeFromDownload(downloadServices.findEntity(programmeId.stringValue()));
	}

	/**
	 * Queued task that carries an already built programme: it does no background work and never
	 * retries.
	 */
	private class AsyncNotifyProgrammeLoaded implements RetryableTask {

		private final Programme programme;

		public AsyncNotifyProgrammeLoaded(Programme programme) {
			this.programme = programme;			
		}

		@Override
		public void onPostExecute() {
			// If the check fails by the time the task runs, the programme is dropped and no
			// listener is called.
			if (validityChecker.isValid()) {
				onModelLoadedListener.onModelLoaded(programme);
			}			
		}

		@Override
		public void doInBackground() {
		}

		@Override
		public boolean shouldRetry() {
			return false;
		}

		@Override
		public int getRetryDelay() {
			return 0;
		}		
	}
}
