package uk.co.quarator.android.iplayerradio.stats;

import uk.co.quarator.android.iplayerradio.model.Config;

/**
 * An {@link IStatsTrackerFactory} which can be used to store and vend a single Echo and Beacon {@link IStatsTracker} implementation
 *
 */
public class SimpleStatsTrackerFactory implements IStatsTrackerFactory {

	IStatsTracker mEchoTracker;
	IStatsTracker mBeaconTracker;
	
	public SimpleStatsTrackerFactory(final IStatsTracker echoTracker, final IStatsTracker beaconTracker)
	{
		mEchoTracker = echoTracker;
		mBeaconTracker = beaconTracker;
	}
	
	@Override
	public IStatsTracker createStatsTracker(final Object stats) {
		// Returns the same pre-built instance on every call rather than creating a new one;
		// unrecognised or null input gives null.
		return (stats instanceof Config.Stats.Echo) ? mEchoTracker : (stats instanceof Config.Stats.Beacon) ? mBeaconTracker : null;
	}

}
