/*
 * Picks a tracker implementation from the runtime type of the supplied config. An Echo config
 * yields an EchoStatsTracker, a Beacon config yields a BeaconStatsTracker, and any other object,
 * including null, yields null. Each call builds a new tracker.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.model.Config;

/**
 * A {@link IStatsTrackerFactory} that returns different {@link IStatsTracker} implementations depending upon the supplied
 * stats configuration
 * 
 *
 */
public class ImplStatsTrackerFactory implements IStatsTrackerFactory {

	Context mContext;

	public ImplStatsTrackerFactory(final Context context) {
		// Stores the application context, so trackers receive it rather than the caller's context.
		mContext = context.getApplicationContext();
	}

	@Override
	public IStatsTracker createStatsTracker(Object source) {
		IStatsTracker tracker = null;

		if (source instanceof Config.Stats.Echo) {
			Config.Stats.Echo configStats = (Config.Stats.Echo) source;
			tracker = new EchoStatsTracker(mContext, configStats);
		} else if (source instanceof Config.Stats.Beacon) {
			Config.Stats.Beacon configStats = (Config.Stats.Beacon) source;
			tracker = new BeaconStatsTracker(mContext, configStats);
		}

		return tracker;

	}

}
