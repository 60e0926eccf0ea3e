package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import java.util.List;

/**
 * Holds the data structure for a locator feed response 
 *
 */
public final class LocatorGsonResponse {

	/**
	 * Filled by Gson from the response; absent in the JSON means null.
	 */
	public List<StationEntry> stations;
	
	public static class StationEntry {
		public String id;
	}
	
}
