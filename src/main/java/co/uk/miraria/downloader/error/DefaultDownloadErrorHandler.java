/*
 * Classifies download failures and reacts to them. I/O exceptions while connecting to or reading
 * from the source become recoverable connection errors, which go to a retry handler before the
 * task controller is started again. Every other failure is reported as the shared UNKNOWN error,
 * which is unrecoverable, and handling or resolving it does nothing.
 */
package co.uk.miraria.downloader.error;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.error.retry.DefaultRetryHandler;
import co.uk.miraria.downloader.error.retry.RetryHandler;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.task.DownloadTaskController;

import java.io.IOException;

public class DefaultDownloadErrorHandler extends DownloadErrorHandler {
	
	private static final long RETRY_MAX_TIME = 30000; // 30 seconds
	
	/**
	 * This is set by a field initializer, so an override of createRetryHandler runs before a
	 * subclass's own constructor has initialised that subclass's fields.
	 */
	private final RetryHandler retryHandler = createRetryHandler();
	
	public DefaultDownloadErrorHandler(DownloadQueueController queueController, DownloadTaskController taskController) {
		super(queueController, taskController);
	}
	
	protected RetryHandler createRetryHandler() {
		return new DefaultRetryHandler(RETRY_MAX_TIME);
	}
	
	@Override
	public DownloadError getError(Download download, DownloadAsset downloadAsset, DownloadError.Stage stage, Exception exception) {
		DownloadError error = DownloadError.UNKNOWN;
		
		// I/O failures while connecting to or reading from the source are treated as recoverable
		if (stage == DownloadError.Stage.SOURCE_CONNECT || stage == DownloadError.Stage.SOURCE_READ) {
			if (exception instanceof IOException) {
				error = new DownloadError(DownloadError.Type.SOURCE_CONNECTION, DownloadError.Severity.RECOVERABLE);
			}
		}
		
		return error;
	}
	
	@Override
	public void handleError(Download download, DownloadAsset downloadAsset, DownloadError error) throws InterruptedException {
		switch (error.getType()) {
			case SOURCE_CONNECTION:
				// start() runs only once the retry handler returns; an InterruptedException from
				// it propagates and skips the restart.
				retryHandler.handleError(download, downloadAsset, error);
				getTaskController().start();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void resolveError(Download download, DownloadAsset downloadAsset, DownloadError error) {
		switch (error.getType()) {
			case SOURCE_CONNECTION:
				retryHandler.resolveError(download, downloadAsset, error);
				break;
			default:
				break;
		}
	}

}
