package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * Interface for an asynchronous task to be executed by a background task handler
 */
public interface BackgroundTask {

	/**
	 * The method to execute on the background thread
	 */
	public void doInBackground();
	
	/**
	 * The method to execute on the main thread after the background thread has finished
	 */
	public void onPostExecute();

}
