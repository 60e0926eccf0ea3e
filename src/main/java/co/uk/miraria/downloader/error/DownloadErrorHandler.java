package co.uk.miraria.downloader.error;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.task.DownloadTaskController;

/**
 * Provides a mechanism for processing errors during a download.
 */
public abstract class DownloadErrorHandler {
	
	/**
	 * Kept for subclasses, which reach the controllers only through the protected getters.
	 */
	private final DownloadQueueController queueController;
	private final DownloadTaskController taskController;
	
	/**
	 * Both controllers are stored as given; subclasses such as the default handler call the task
	 * controller directly, so it should not be null.
	 */
	public DownloadErrorHandler(DownloadQueueController queueController, DownloadTaskController taskController) {
		this.queueController = queueController;
		this.taskController = taskController;
	}
	
	protected DownloadTaskController getTaskController() {
		return taskController;
	}
	
	protected DownloadQueueController getQueueController() {
		return queueController;
	}
	
	/**
	 * Returns the download error based on the stage.
	 * 
	 * @param download
	 *            The download.
	 * @param downloadAsset
	 *            The download asset.
	 * @param stage
	 *            The current stage.
	 * @param exception
	 *            The exception instance.
	 * @return A download error.
	 */
	public abstract DownloadError getError(Download download, DownloadAsset downloadAsset, DownloadError.Stage stage, Exception exception);
	
	/**
	 * Handles the error.
	 * 
	 * @param download
	 *            The download.
	 * @param downloadAsset
	 *            The download asset.
	 * @param error
	 *            The download error.
	 */
	public abstract void handleError(Download download, DownloadAsset downloadAsset, DownloadError error) throws InterruptedException;
	
	/**
	 * Resolves the error.
	 * 
	 * @param download
	 *            The download.
	 * @param downloadAsset
	 *            The download asset.
	 * @param error
	 *            The download error.
	 */
	public abstract void resolveError(Download download, DownloadAsset downloadAsset, DownloadError error);
	
}
