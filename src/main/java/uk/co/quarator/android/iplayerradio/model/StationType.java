package uk.co.quarator.android.iplayerradio.model;

/**
 * The type of radio station 
 */
public enum StationType {
	/**
	 * Names must match the sub_type values in the JSON as they stand, Regonal included.
	 */
	National,
	Regonal,
	Local;
}
