/*
 * Fetches a fresh Config and reports the outcome to a listener. doInBackground stores the result
 * in the config field. onPostExecute, which must run after it, calls exactly one listener method
 * depending on whether that field is set. Failures are never retried.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigFeed;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;

public final class GetConfigTask implements RetryableTask {

	private ConfigFeed configFeed = null;
	/**
	 * Public, so callers can read the fetched Config after the task runs as well as receive it
	 * through the listener.
	 */
	public Config config = null;
	private GetConfigListener getConfigListener = null;
	
	public GetConfigTask(ConfigFeed configFeed, GetConfigListener getConfigListener) {
		this.configFeed = configFeed;
		this.getConfigListener = getConfigListener;
	}
	
	@Override
	public void doInBackground() {
		// Only BaseDataException is caught; any other exception escapes doInBackground.
		try {
			this.config = getFreshConfig();
		} catch (BaseDataException e) {
			// config stays null, so onPostExecute reports the failure
		}
	}

	@Override
	public void onPostExecute() {
		if (this.config != null) {
			this.getConfigListener.onConfigRetrieved(this.config);
		} else {
			this.getConfigListener.onConfigRetrieveFailed();
		}
	}
	
	private Config getFreshConfig() throws BaseDataException {
		return configFeed.getModel(0);
	}
	
	@Override
	public int getRetryDelay() {
		return 0;
	}

	@Override
	public boolean shouldRetry() {
		return false;
	}
	
	public interface GetConfigListener {
		public void onConfigRetrieved(Config config);
		public void onConfigRetrieveFailed();
	}
}
