package co.uk.miraria.downloader.task;

import android.util.Log;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.source.DownloadSource;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.target.DownloadTarget;
import co.uk.miraria.downloader.task.rate.DownloadSpeedRate;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverageListener;
import co.uk.miraria.downloader.util.ObjectPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <tt>DownloadTask</tt> handles the download process of a media file on its
 * own thread.
 */
public class DownloadTask implements DownloadTaskController,
		DownloadSpeedAverageListener {

	private static final String TAG = "DownloadTask";

	/**
	 * One buffer per running task, also used as the progress notification threshold in
	 * executeDownloadAsset.
	 */
	protected static final int BUFFER_SIZE = 256 * 1024;

	/** Maintains a cache of byte buffers. */
	private final static ObjectPool<byte[]> bufferObjectPool = new ObjectPool<byte[]>() {
		@Override
		protected byte[] create() {
			return new byte[BUFFER_SIZE];
		}

		@Override
		public boolean validate(byte[] buffer) {
			// Buffers hold no state between uses, so every pooled buffer can be reused as is.
			return true;
		}

		@Override
		public void expire(byte[] buffer) {
			// Nothing to do here.
		}
	};

	/** The download data this task is handling. */
	private final DownloadData download;
	/** The source handler for the download. */
	private final DownloadSource source;
	/** The target handler for the download. */
	private final DownloadTarget target;

	/** The execution thread of this task. */
	private Thread thread;
	/** The lock object used for synchronization. */
	private final Object lock;

	/** The listener to be notified of events. */
	private final DownloadTaskListener listener;
	/** The handler to handle errors that may occur in this task. */
	private DownloadErrorHandler errorHandler;
	/** The current error stage of this task. */
	private DownloadError.Stage errorStage;

	/** The average download speed calculator. */
	private final DownloadSpeedAverage speedAverage;
	/** The speed rate controller, to control the download speed (if set). */
	private DownloadSpeedRate speedRate;

	/**
	 * Constructs a new download task with the specified download details and
	 * handlers.
	 * 
	 * @param download
	 *            the download data
	 * @param source
	 *            the source handler
	 * @param target
	 *            the target handler
	 * @param lock
	 *            for {@link #download} synchronization
	 * @param listener
	 *            for download event notifications. May be null.
	 */
	public DownloadTask(DownloadData download, DownloadSource source,
			DownloadTarget target, Object lock, DownloadTaskListener listener) {
		super();
		this.download = download;
		this.source = source;
		this.target = target;
		this.lock = lock;
		this.listener = listener;

		speedAverage = new DownloadSpeedAverage();
	}

	/**
	 * Sets the download speed controller rate for this task.
	 * 
	 * @param speedRate
	 *            the speed rate
	 */
	public void setSpeedRate(DownloadSpeedRate speedRate) {
		this.speedRate = speedRate;
	}

	/**
	 * Returns the speed controller that has been set for this task. Returns
	 * <tt>null</tt> if no speed controller has been set.
	 * 
	 * @return the speed rate
	 */
	public DownloadSpeedRate getSpeedRate() {
		return speedRate;
	}

	/**
	 * Returns the average speed calculator of this task.
	 * 
	 * @return the speed average
	 */
	public DownloadSpeedAverage getSpeedAverage() {
		return speedAverage;
	}

	/**
	 * Returns the download details for this task.
	 * 
	 * @return the download data
	 */
	public DownloadData getDownload() {
		return download;
	}

	/**
	 * Returns the download source handler for this task.
	 * 
	 * @return the download source
	 */
	public DownloadSource getDownloadSource() {
		return source;
	}

	/**
	 * Returns the download target handler for this task.
	 * 
	 * @return the download target
	 */
	public DownloadTarget getDownloadTarget() {
		return target;
	}

	/**
	 * Starts the download process. If the process is already running this
	 * method only marks the download as start pending. Calling this method on a
	 * previously stopped download will restart the process from where it was
	 * left on.
	 */
	public void start() {
		synchronized (lock) {
			DownloadState downloadState = download.getState();
			// An UNRECOVERABLE error can never be restarted; other error states may be restarted.
			if (downloadState == DownloadState.STOPPED
					|| downloadState == DownloadState.STOP_PENDING
					|| (downloadState == DownloadState.ERROR && download
							.getError().getSeverity() != DownloadError.Severity.UNRECOVERABLE)) {
				setDownloadState(DownloadState.START_PENDING);
				// If the thread is still running, setting START_PENDING is enough: its exit check
				// sees it and loops again.
				if (!isRunning()) {
					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							execute();
						}
					});
					thread.start();
				}
			}
		}
	}

	/**
	 * Stops the download process.
	 */
	public void stop() {
		synchronized (lock) {
			DownloadState downloadState = download.getState();
			// A running thread is only asked to stop by state and interrupt; the thread itself
			// moves the state to STOPPED when it exits.
			if (isRunning()
					&& (downloadState == DownloadState.START_PENDING
							|| downloadState == DownloadState.STARTED || (downloadState == DownloadState.ERROR && download
							.getError().getSeverity() != DownloadError.Severity.UNRECOVERABLE))) {
				setDownloadState(DownloadState.STOP_PENDING);
				thread.interrupt();
			} else if (!isRunning()
					&& downloadState != DownloadState.COMPLETED
					&& (downloadState != DownloadState.ERROR || download
							.getError().getSeverity() != DownloadError.Severity.UNRECOVERABLE)) {
				setDownloadState(DownloadState.STOPPED);
			}
		}
	}

	/**
	 * Removes the download. The downloaded content is erased from the target
	 * on the task's thread, after which the download state is changed to
	 * {@link DownloadState#REMOVED}.
	 */
	public void remove() {
		synchronized (lock) {
			DownloadState downloadState = download.getState();
			if (downloadState != DownloadState.REMOVE_PENDING
					&& downloadState != DownloadState.REMOVED) {
				setDownloadState(DownloadState.REMOVE_PENDING);
				if (!isRunning()) {
					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							execute();
						}
					});
					thread.start();
				} else {
					// A running thread sees REMOVE_PENDING in its read loop or exit check and does
					// the removal itself before exiting.
					thread.interrupt();
				}
			}
		}
	}

	/**
	 * Returns <tt>true</tt> if the task is currently executing, and
	 * <tt>false</tt> otherwise.
	 * 
	 * @return whether the task is currently running
	 */
	private boolean isRunning() {
		synchronized (lock) {
			return thread != null;
		}
	}

	/**
	 * Returns <tt>true</tt> if the download state for this task is equal to the
	 * specified state, and <tt>false</tt> otherwise.
	 * 
	 * @param state
	 *            the state to compare against
	 * @return whether the download state is equal to the specified state
	 */
	private boolean isDownloadState(DownloadState state) {
		synchronized (lock) {
			return download.getState() == state;
		}
	}

	/**
	 * Returns <tt>true</tt> if the download state for the specified asset is
	 * equal to the specified state, and <tt>false</tt> otherwise.
	 * 
	 * @param downloadAsset
	 *            the asset object
	 * @param state
	 *            the state to compare against
	 * @return whether the asset state is equal to the specified state
	 */
	private boolean isDownloadAssetState(DownloadAssetData downloadAsset,
			DownloadState state) {
		synchronized (lock) {
			return downloadAsset.getState() == state;
		}
	}

	/**
	 * Executes the download process.
	 * <p>
	 * <b>Note:</b> This method is called on the task's thread.
	 */
	private void execute() {
		if (!isDownloadState(DownloadState.COMPLETED)) {
			byte[] buffer = bufferObjectPool.checkOut();
			speedAverage.start();
			speedAverage.setListener(this);

			boolean stop = false;
			do {
				// Update content length (once per download only)
				if (isDownloadState(DownloadState.START_PENDING)) {
					for (int i = 0; i < download.getAssetCount(); i++) {
						synchronized (lock) {
							if (isDownloadState(DownloadState.STOP_PENDING)
									|| isDownloadState(DownloadState.REMOVE_PENDING)) {
								break;
							}
						}
						DownloadAssetData downloadAsset = download.getAsset(i);
						// Long.MAX_VALUE marks a length not yet fetched or a fetch that failed
						// with an IOException, so it is retried on every later start;
						// Long.MIN_VALUE means the source gave no positive length and is not asked
						// again.
						if (downloadAsset.getContentLength() == Long.MAX_VALUE) {
							long contentLength = getContentLength(downloadAsset);
							// A failed retrieval leaves the asset at Long.MAX_VALUE so the next
							// start tries again.
							if (contentLength != Long.MAX_VALUE) {
								downloadAsset.setContentLength(contentLength);
								notifyDownloadAssetUpdate(downloadAsset);
							}
						}
					}
				}

				// Execute the download
				if (isDownloadState(DownloadState.START_PENDING)) {
					for (int i = 0; i < download.getAssetCount(); i++) {
						DownloadAssetData downloadAsset = download.getAsset(i);
						// Completed assets are skipped, which is how a restarted download resumes
						// after the last finished asset.
						boolean skipDownload = downloadAsset.getState() == DownloadState.COMPLETED;
						if (!skipDownload) {
							boolean downloadCompleted = executeDownloadAsset(
									downloadAsset, buffer);
							// A false result means stop, remove or an error; finalizing is skipped
							// so a partial asset is never marked COMPLETED.
							if (!downloadCompleted) {
								break;
							} else {
								notifyDownloadProgress();
							}
							finalizeDownloadAsset(downloadAsset);
							// Completion is only recorded after the last asset finishes; a break
							// earlier leaves the state as set by stop, remove or error handling.
							if (i == download.getAssetCount() - 1) {
								download.setTimeCompleted(System
										.currentTimeMillis());
								setDownloadState(DownloadState.COMPLETED);
								break;
							}
						}
					}
				}

				// Finalize the download
				if (isDownloadState(DownloadState.REMOVE_PENDING)) {
					executeRemoveDownload();
				}

				// Determine the final download state
				stop = true;
				// Deciding the final state and clearing thread happen under one lock hold, so a
				// start() racing with this exit either sees START_PENDING consumed here (loop
				// repeats) or sees thread null and spawns a fresh thread, never neither.
				synchronized (lock) {
					if (isDownloadState(DownloadState.REMOVE_PENDING)) {
						setDownloadState(DownloadState.REMOVED);
					} else if (isDownloadState(DownloadState.STOP_PENDING)) {
						setDownloadState(DownloadState.STOPPED);
					}

					if (!isDownloadState(DownloadState.START_PENDING)) {
						speedAverage.setListener(null);
						speedAverage.stop();
						// Clearing thread is what makes isRunning() false; it must stay inside the
						// lock together with the state change above.
						thread = null;
					} else {
						// A start() arrived while this pass was finishing; loop again on the same
						// thread and buffer instead of starting another thread.
						stop = false;
					}
				}
			} while (!stop);

			// The buffer is returned to the pool only on this normal exit path; an unchecked
			// exception escaping the loop leaves it checked out and leaves thread non-null, so
			// isRunning() stays true and start() will not spawn a new thread.
			bufferObjectPool.checkIn(buffer);
		}
	}

	/**
	 * Retrieves the content length of the specified asset.
	 * 
	 * @param downloadAsset
	 *            the asset to inspect
	 * @return a positive long value if the content length could be retrieved,
	 *         {@link Long#MAX_VALUE} if the retrieval failed, and
	 *         {@link Long#MIN_VALUE} if the source reported no positive
	 *         content length.
	 */
	private long getContentLength(DownloadAssetData downloadAsset) {
		if (LogHelper.isLoggable(Log.DEBUG)) {
			Log.d(TAG, download.getMediaId()
					+ ": detecting content length ...");
		}

		long contentLength;
		try {
			contentLength = source.getContentLength(download, downloadAsset);
			if (contentLength > 0) {
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, download.getMediaId()
							+ ": content length detected: " + contentLength);
				}
			} else {
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, download.getMediaId()
							+ ": content length could not be retrieved");
				}
				// A zero or negative length from the source is normalised to Long.MIN_VALUE, which
				// callers treat as known-unknown rather than retryable.
				contentLength = Long.MIN_VALUE;
			}
		} catch (IOException e) {
			if (LogHelper.isLoggable(Log.DEBUG)) {
				Log.d(TAG, download.getMediaId()
						+ ": content length retrieval failed, retrying next time");
			}
			contentLength = Long.MAX_VALUE;
		} finally {
			try {
				// The source is closed even after a successful length query, because the next step
				// opens it again for reading.
				source.close(download, downloadAsset);
			} catch (IOException e) {
				// Nothing to do here.
			}
		}

		return contentLength;
	}

	@Override
	public void onDownloadSpeedAverageResult(
			DownloadSpeedAverage downloadSpeedAverage) {
		// Speed results are reported only while actively STARTED, not while pending, stopped or in
		// error.
		if (download.getState() == DownloadState.STARTED) {
			notifyDownloadSpeedAverage(downloadSpeedAverage);
		}
	}

	/**
	 * Downloads the specified download asset.
	 * 
	 * @param downloadAsset
	 *            the asset to download
	 * @param buffer
	 *            the download buffer to use
	 * @return whether the asset has been downloaded completely
	 */
	private boolean executeDownloadAsset(DownloadAssetData downloadAsset,
			byte[] buffer) {

		boolean completed = true;
		Exception exception = null;
		InputStream sourceStream = null;
		OutputStream targetStream = null;
		int bytesRead = 0;
		long remainingBytes = 0;
		long notificationBytes = 0;

		try {
			setDownloadAssetState(downloadAsset, DownloadState.START_PENDING);

			if (LogHelper.isLoggable(Log.VERBOSE)) {
				Log.v(TAG, download.getMediaId()
						+ ": download connecting ...");
			}

			// Connect
			try {
				sourceStream = source.open(download, downloadAsset);
				resolveError(downloadAsset, DownloadError.Stage.SOURCE_CONNECT);
			} catch (Exception e) {
				setErrorStage(DownloadError.Stage.SOURCE_CONNECT);
				throw e;
			}
			try {
				if (!target.exists(download, downloadAsset)) {
					target.create(download, downloadAsset);
				}
				resolveError(downloadAsset, DownloadError.Stage.TARGET_CREATE);
			} catch (Exception e) {
				setErrorStage(DownloadError.Stage.TARGET_CREATE);
				throw e;
			}
			try {
				targetStream = target.open(download, downloadAsset);
				resolveError(downloadAsset, DownloadError.Stage.TARGET_CONNECT);
			} catch (Exception e) {
				setErrorStage(DownloadError.Stage.TARGET_CONNECT);
				throw e;
			}

			if (LogHelper.isLoggable(Log.VERBOSE)) {
				Log.v(TAG, download.getMediaId()
						+ ": download connections established");
			}

			// Despite its name this counts bytes already written, starting from the stored current
			// bytes so a resumed asset keeps its progress; the source and target are expected to
			// continue from the same offset.
			remainingBytes = downloadAsset.getCurrentBytes();

			// Read ...
			do {
				// Check for interruption/abortion of task
				synchronized (lock) {
					if (isDownloadState(DownloadState.STOP_PENDING)) {
						setDownloadAssetState(downloadAsset,
								DownloadState.STOP_PENDING);
						completed = false;
						return completed;
					} else if (isDownloadState(DownloadState.REMOVE_PENDING)) {
						completed = false;
						return completed;
					}
				}

				// Read source
				try {
					long timeBefore = System.currentTimeMillis();
					bytesRead = sourceStream.read(buffer);
					long timeAfter = System.currentTimeMillis();
					if (speedRate != null) {
						speedRate.execute(bytesRead, timeBefore, timeAfter);
					}
					resolveError(downloadAsset,
							DownloadError.Stage.SOURCE_READ);
				} catch (Exception e) {
					setErrorStage(DownloadError.Stage.SOURCE_READ);
					throw e;
				}

				// Write to target
				try {
					// read() returns -1 at end of stream; that pass writes nothing and the loop
					// ends after the state update below.
					if (bytesRead != -1) {
						targetStream.write(buffer, 0, bytesRead);
						speedAverage.addSpeedSample(bytesRead);
						remainingBytes += bytesRead;
						downloadAsset.setCurrentBytes(remainingBytes);
						notificationBytes += bytesRead;
						// Notify progress if data buffer size threshold is
						// reached
						if (notificationBytes > buffer.length) {
							if (LogHelper.isLoggable(Log.VERBOSE)) {
								Log.v(TAG, download.getMediaId() + ": "
										+ "download progress: "
										+ remainingBytes);
							}
							notifyDownloadProgress();
							notificationBytes = 0;
						}
					}
				} catch (Exception e) {
					setErrorStage(DownloadError.Stage.TARGET_WRITE);
					throw e;
				}
				// Called outside the catch so that a TARGET_WRITE error from an earlier attempt is
				// cleared once a pass completes, including the final pass with no bytes.
				resolveError(downloadAsset, DownloadError.Stage.TARGET_WRITE);

				// Make sure the download states are set to started
				synchronized (lock) {
					if (isDownloadState(DownloadState.START_PENDING)) {
						setDownloadState(DownloadState.STARTED);
					}
					if (isDownloadAssetState(downloadAsset,
							DownloadState.START_PENDING)) {
						setDownloadAssetState(downloadAsset,
								DownloadState.STARTED);
					}
				}
			} while (bytesRead != -1);
		} catch (Exception e) {
			exception = e;
			completed = false;
		} finally {
			if (LogHelper.isLoggable(Log.VERBOSE)) {
				Log.v(TAG, download.getMediaId()
						+ ": download disconnecting ...");
			}

			// Disconnect
			try {
				source.close(download, downloadAsset);
				if (sourceStream != null) {
					try {
						sourceStream.close();
					} catch (IOException e) {
						// Nothing to do here.
					}
				}
			} catch (IOException e) {
				// Nothing to do here.
			}
			try {
				target.close(download, downloadAsset);
				if (targetStream != null) {
					try {
						targetStream.flush();
						targetStream.close();
					} catch (IOException e) {
						// Written data may not have reached the target, so the asset is not complete.
						if (completed) {
							completed = false;
							exception = e;
							setErrorStage(DownloadError.Stage.TARGET_WRITE);
						}
					}
				}
			} catch (IOException e) {
				// Nothing to do here.
			}

			if (LogHelper.isLoggable(Log.VERBOSE)) {
				Log.v(TAG, download.getMediaId()
						+ ": download connections closed");
			}

			// If an error occurred, handle it for the current error stage
			if (errorStage != null) {
				handleError(downloadAsset, errorStage, exception);
			}

			// If downloadState is to be aborted, set corresponding states
			if (isDownloadState(DownloadState.STOP_PENDING)) {
				// Passing through STOP_PENDING before STOPPED makes the listener see both
				// transitions even when the asset was still START_PENDING.
				setDownloadAssetState(downloadAsset, DownloadState.STOP_PENDING);
				setDownloadAssetState(downloadAsset, DownloadState.STOPPED);
			}
		}
		return completed;
	}

	/**
	 * Finalizes the download process of the specified file on the target and
	 * updates the asset's file path.
	 * 
	 * @param downloadAsset
	 *            the file to finalize
	 */
	private void finalizeDownloadAsset(DownloadAssetData downloadAsset) {
		// Avoid further unknown content length problems.
		// Update the downloadAsset's content length to downloaded file's size,
		// if
		// the content length could not be detected.
		if (downloadAsset.getContentLength() == Long.MIN_VALUE
				|| downloadAsset.getContentLength() == Long.MAX_VALUE) {
			long contentLength = downloadAsset.getCurrentBytes();
			downloadAsset.setContentLength(contentLength);
		}

		target.finalize(download, downloadAsset);
		String path = target.getPath(download, downloadAsset);
		downloadAsset.setFile(path);

		notifyDownloadAssetUpdate(downloadAsset);

		// COMPLETED is set last, after the target is finalized and the path stored, so a listener
		// seeing COMPLETED can read the final file path.
		setDownloadAssetState(downloadAsset, DownloadState.COMPLETED);
	}

	/**
	 * Executes the download removal for this download task, removing each
	 * asset from the target.
	 */
	private void executeRemoveDownload() {
		for (int i = 0; i < download.getAssetCount(); i++) {
			DownloadAssetData downloadAsset = download.getAsset(i);
			try {
				setDownloadAssetState(downloadAsset,
						DownloadState.REMOVE_PENDING);
				target.remove(download, downloadAsset);
				setDownloadAssetState(downloadAsset, DownloadState.REMOVED);
				resolveError(downloadAsset, DownloadError.Stage.TARGET_REMOVE);
			} catch (IOException e) {
				setErrorStage(DownloadError.Stage.TARGET_REMOVE);
				// Removal of the remaining assets continues after one fails; each failure is
				// reported on its own asset.
				handleError(downloadAsset, DownloadError.Stage.TARGET_REMOVE, e);
			}
		}
	}

	/**
	 * Sets the error handler for errors that may occur.
	 */
	public void setErrorHandler(DownloadErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Sets an error stage for the downloadState process. The current stage of
	 * the downloadState can be set to a stage using this method so that an
	 * occurring error can be assigned to that stage.
	 * 
	 * @param downloadStage
	 *            the stage in which the error occurred
	 */
	private void setErrorStage(DownloadError.Stage downloadStage) {
		errorStage = downloadStage;
	}

	/**
	 * Handles the error that occurred at the specified stage. The error is
	 * obtained from the {@link #errorHandler}, or {@link DownloadError#UNKNOWN}
	 * if none is set. Unless the download is pending a stop or removal, the
	 * error is assigned to the asset and the asset and download states are set
	 * to {@link DownloadState#ERROR}. Finally the error handler, if set, is
	 * asked to handle the error.
	 * 
	 * @param downloadAsset
	 *            the downloadAsset the error occured for
	 * @param downloadStage
	 *            the stage of the downloadState
	 * @param exception
	 *            the exception to use for the error. May be null.
	 */
	private void handleError(DownloadAssetData downloadAsset,
			DownloadError.Stage downloadStage, Exception exception) {
		if (LogHelper.isLoggable(Log.INFO)) {
			Log.i(TAG, download.getMediaId() + ": an error occured: "
					+ downloadStage + ": " + exception);
		}
		if (exception != null) {
			exception.printStackTrace();
		}

		DownloadError downloadError;
		if (errorHandler != null) {
			downloadError = errorHandler.getError(download, downloadAsset,
					downloadStage, exception);
		} else {
			downloadError = DownloadError.UNKNOWN;
		}

		// Do not set the error state while stopping or removing
		synchronized (lock) {
			if (!isDownloadState(DownloadState.STOP_PENDING)
					&& !isDownloadState(DownloadState.REMOVE_PENDING)) {
				downloadAsset.setError(downloadError);
				setDownloadAssetState(downloadAsset, DownloadState.ERROR);
				setDownloadState(DownloadState.ERROR);
			}
		}

		// Handle error if possible
		if (errorHandler != null) {
			if (LogHelper.isLoggable(Log.INFO)) {
				Log.i(TAG, download.getMediaId() + ": handling error: "
						+ downloadError.getType() + ": "
						+ downloadError.getSeverity());
			}
			try {
				errorHandler.handleError(download, downloadAsset, downloadError);
			} catch (InterruptedException e) {
				if (LogHelper.isLoggable(Log.VERBOSE)) {
					Log.v(TAG, download.getMediaId()
							+ ": error handling interrupted");
				}
			}
		}
	}

	/**
	 * Resolves the error occured at the specified stage to allow the downloadState to
	 * continue at that stage after the error is resolved.
	 * 
	 * @param downloadAsset
	 *            the downloadAsset the error occured for
	 * @param downloadStage
	 *            the stage that completed successfully
	 */
	private void resolveError(DownloadAssetData downloadAsset,
			DownloadError.Stage downloadStage) {
		// Only the stage that last failed clears the error, so success at an earlier stage does
		// not hide a later stage's failure.
		if (downloadStage == errorStage) {
			if (errorHandler != null) {
				errorHandler.resolveError(download, downloadAsset,
						downloadAsset.getError());
			}
			downloadAsset.setError(DownloadError.NONE);
			errorStage = null;
			if (LogHelper.isLoggable(Log.INFO)) {
				Log.i(TAG, download.getMediaId() + ": resolved source error: "
						+ downloadStage);
			}
		}
	}

	/**
	 * Sets the downloadState of this download task. Additionally calls the
	 * listener method
	 * {@link DownloadTaskListener#onDownloadStateChanged(DownloadTask, DownloadData)}
	 * to report downloadState changes. This method checks whether the set
	 * downloadState is the same as the current one. If so, the downloadState is not
	 * updated and the listener method not called.
	 * 
	 * @param state
	 *            the downloadState to set
	 */
	private void setDownloadState(DownloadState state) {
		synchronized (lock) {
			if (download.getState() != state) {
				download.setState(state);
				if (LogHelper.isLoggable(Log.INFO)) {
					Log.i(TAG, download.getMediaId()
							+ ": download state changed: " + state);
				}
				if (listener != null) {
					listener.onDownloadStateChanged(this, download);
				}
			}
		}
	}

	/**
	 * Sets the downloadState for a particular downloadAsset. Additionally calls
	 * {@link DownloadTaskListener#onDownloadAssetStateChanged(DownloadTask, DownloadData, DownloadAssetData)}
	 * to report downloadAsset downloadState changes. This method checks whether
	 * the set downloadState is the same with the current one of the given
	 * downloadAsset. If so, the downloadState is not updated and the listener
	 * method not called.
	 * 
	 * @param downloadAsset
	 *            the downloadAsset to set the downloadState of
	 * @param state
	 *            the updated downloadState
	 */
	private void setDownloadAssetState(DownloadAssetData downloadAsset,
			DownloadState state) {
		synchronized (lock) {
			if (downloadAsset.getState() != state) {
				downloadAsset.setState(state);
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, download.getMediaId() + ": asset state changed: "
							+ downloadAsset.getUrl() + ": " + state);
				}
				if (listener != null) {
					listener.onDownloadAssetStateChanged(this, download,
							downloadAsset);
				}
			}
		}
	}

	/**
	 * Notifies the download progress/update. This method calls the listener
	 * method
	 * {@link DownloadTaskListener#onDownloadProgress(DownloadTask, DownloadData)}
	 * to report progress on demand.
	 */
	private void notifyDownloadProgress() {
		synchronized (lock) {
			if (listener != null) {
				listener.onDownloadProgress(this, download);
			}
		}
	}

	/**
	 * Notifies the specified downloadAsset update.
	 * 
	 * @param downloadAsset
	 *            the downloadAsset that is updated
	 */
	private void notifyDownloadAssetUpdate(DownloadAssetData downloadAsset) {
		synchronized (lock) {
			if (listener != null) {
				listener.onDownloadAssetUpdated(this, download, downloadAsset);
			}
		}
	}

	/**
	 * Notifies the specified average download speed.
	 * 
	 * @param downloadSpeedAverage
	 *            the download speed average object for this download data
	 */
	private void notifyDownloadSpeedAverage(
			DownloadSpeedAverage downloadSpeedAverage) {
		synchronized (lock) {
			if (listener != null) {
				listener.onDownloadSpeedAverage(this, download,
						downloadSpeedAverage);
			}
		}
	}
}
