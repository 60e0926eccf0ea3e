package uk.co.quarator.android.iplayerradio.model;

/**
 * Defines the two time periods an episode can be - live or not live.
 *
 */
public enum EpisodeTimePeriod {
	/**
	 * Only these two periods exist.
	 */
	LIVE, NOT_LIVE;
}
