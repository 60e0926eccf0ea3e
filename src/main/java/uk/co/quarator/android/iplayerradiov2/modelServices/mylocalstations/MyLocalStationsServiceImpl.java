/*
 * Reads the station list from AppSettings on each call, so results follow the current settings;
 * valid indexes run from zero to getCount() minus one.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class MyLocalStationsServiceImpl implements MyLocalStationService {

	private AppSettings settings;
	
	public MyLocalStationsServiceImpl(AppSettings settings) {
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return settings.getMyLocalStations().size();
	}

	@Override
	public StationId getStationId(int index) {
		return new StationId(settings.getMyLocalStations().get(index));
	}
}
