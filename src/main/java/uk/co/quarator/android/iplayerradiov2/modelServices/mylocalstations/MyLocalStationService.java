/*
 * Exposes the user's local stations as a count and one StationId per index.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface MyLocalStationService {

	public int getCount();
	
	public StationId getStationId(int index);
	
}
