/*
 * Serves a config synchronously and keeps it current with background fetches. The first getConfig
 * loads a model directly from the feed and then queues a fetch task. Later calls queue another
 * fetch only when none is running and the refresh interval has passed since the last one finished.
 * Each config stored by a fetch, and a successful first direct load, causes a post to the handler,
 * so the listener gets onConfigUpdate on the thread whose looper the handler was created with.
 */
package uk.co.quarator.android.iplayerradiov2.application.startup;

import android.os.Handler;

import uk.co.quarator.android.iplayerradiov2.application.config.ConfigUpdateListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.GetConfigTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class ConfigRefresher {
	/**
	 * 30 * 1000 = 30000 ms, compared against differences of System.currentTimeMillis.
	 */
	private static final int CONFIG_REFRESH_INTERVAL = 30 * 1000;
	/**
	 * Passed to the feed as the maximum cache age for the direct first load.
	 */
	private static final int MAX_CACHE_AGE_SECONDS = 10;

	private final ConfigFeed configFeed;
	private final TaskQueue taskRunner;

	private ConfigUpdateListener listener;
	private final Handler handler;
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			notifyListener();
		}
	};

	private Config config;
	/**
	 * -1 makes the first check due: -1 + 30000 is far below any current time.
	 */
	private long lastRefreshTime = -1;

	/**
	 * Set by refresh and cleared when its task reports back, which holds off isRefreshDue while a
	 * fetch is pending.
	 */
	private boolean refreshing;

	public ConfigRefresher(final ConfigFeed configFeed, final TaskQueue taskRunner) {
		this.configFeed = configFeed;
		this.taskRunner = taskRunner;
		handler = new Handler();
	}

	public void setListener(final ConfigUpdateListener listener) {
		this.listener = listener;
	}

	public synchronized Config getConfig() {
		if (config == null) {
			// If this load fails, config stays null and no update is posted, so the next getConfig
			// tries the direct load again.
			config = loadConfig();
			if (config != null) {
				scheduleRefresh();
			}
			// A fetch is queued even after a successful direct load, so a second fetch follows the
			// one loaded directly.
			refresh();
		} else {
			if (isRefreshDue()) {
				refresh();
			}
		}

		return config;
	}

	/**
	 * Whether a config has been loaded, without loading one.
	 */
	public synchronized boolean hasConfig() {
		return config != null;
	}

	private Config loadConfig() {
		try {
			return fetchConfig();
		} catch (BaseDataException e) {
			return null;
		}
	}

	private Config fetchConfig() throws BaseDataException {
		return configFeed.getModel(MAX_CACHE_AGE_SECONDS);
	}

	private boolean isRefreshDue() {
		// Example: the last refresh ended at 100000 ms. At 130001 the sum 129999 is less, so a
		// refresh is due. At 129999 it is not.
		return !refreshing && lastRefreshTime + CONFIG_REFRESH_INTERVAL < System.currentTimeMillis();
	}

	private void scheduleRefresh() {
		handler.post(refreshTask);
	}

	private void notifyListener() {
		// Read into a local once, so the null check and the call use the same listener.
		ConfigUpdateListener listener = this.listener;
		if (listener != null) {
			// Sends the field's value when the post runs, which may be newer than the config that
			// scheduled it.
			listener.onConfigUpdate(config);
		}
	}

	private void markRefreshDone() {
		refreshing = false;
		// The time is taken when a fetch completes, success or failure, so the interval counts
		// from the end of the fetch.
		lastRefreshTime = System.currentTimeMillis();
	}

	private void storeConfig(final Config config) {
		synchronized (this) {
			this.config = config;
		}
		// Posted outside the lock; only the assignment is guarded.
		scheduleRefresh();
	}

	private void refresh() {
		refreshing = true;

		taskRunner.addFirst(new GetConfigTask(configFeed, new GetConfigTask.GetConfigListener() {
			@Override
			public void onConfigRetrieved(final Config config) {
				storeConfig(config);
				markRefreshDone();
			}

			@Override
			public void onConfigRetrieveFailed() {
				markRefreshDone();
			}
		}));
	}
}
