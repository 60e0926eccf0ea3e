package uk.co.quarator.android.iplayerradio.stats;

import uk.co.quarator.android.iplayerradio.model.Config;

/**
 * A store for persisting the stats configuration on the device
 *
 */
public interface IStatsPersister {

	/**
	 * Store the supplied {@link Config.Stats} object
	 */
    void persistStats(Config.Stats stats);
	
    /**
     * Retrieve the previously stored stats object
     */
    Config.Stats getPersistedStats();

	/**
	 * Trigger any clean up mechanism required before disposing of this object 
	 */
	void invalidate();

	/**
	 * Whether the user allows usage statistics to be shared.
	 */
	boolean isStatsSharingEnabled();

}
