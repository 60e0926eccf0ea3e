package co.uk.miraria.downloader.task;

/**
 * <tt>DownloadTaskController</tt> is an interface with methods to control the
 * behavior of a <tt>DownloadTask</tt>.
 */
public interface DownloadTaskController {

	/**
	 * Starts executing the task.
	 */
	void start();

	/**
	 * Stops executing the task.
	 */
	void stop();

	/**
	 * Cancels the download of and removes the download data from the device.
	 */
	void remove();
}
