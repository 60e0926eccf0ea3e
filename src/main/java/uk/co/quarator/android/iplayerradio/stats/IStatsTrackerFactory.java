package uk.co.quarator.android.iplayerradio.stats;

/**
 * Knows how to create an {@link IStatsTracker} for the supplied stats configuration
 *
 */
public interface IStatsTrackerFactory {

	/**
	 * Create a stats tracker using the supplied source. Will return null if there is an unrecognised source specified.
	 */
	IStatsTracker createStatsTracker(Object statsSource);

}
