package uk.co.quarator.android.iplayerradiov2.backgroundtask;

public interface BackgroundTask {
	/** Called in background thread. */
	public void doInBackground();
	/** Called in main thread after the background operation is complete. */
	public void onPostExecute();
	
	/**
	 * Checked on the main thread after onPostExecute; when true the task is handed to the retry
	 * queue again.
	 */
	public boolean shouldRetry();
	
	/** Return a retry delay in milliseconds. */
	public int getRetryDelay();
}
