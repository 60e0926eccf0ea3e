/*
 * Listens for automatic-stop events and reports each successful stop to StatsReporter as one
 * tracked action. Its two labels are read from string resources once, at construction. Setting or
 * cancelling an automatic stop is ignored, and so is a stop that reports failure.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;

public final class AutoStopStatsHelper implements PlaybackService.AutoStopListener {

	private final StatsReporter statsManager;
	private final String autoStopAction;
	private final String autoStopActionName;

	public AutoStopStatsHelper(Context context) {

		this.statsManager = StatsReporter.getInstance(context);
		this.autoStopAction = context.getString(R.string.sleep_timer_stat_action);
		this.autoStopActionName = context.getString(R.string.sleep_timer_triggered_action_name);
	}

	@Override
	public void onAutoStopSet(long timeToStopMillis) {

	}

	@Override
	public void onAutoStopCancelled() {

	}

	@Override
	public void onAutoStop(boolean autoStopSuccessful) {
		if (autoStopSuccessful) {

			statsManager.trackAction(null, autoStopAction, autoStopActionName);
		}
	}
}
