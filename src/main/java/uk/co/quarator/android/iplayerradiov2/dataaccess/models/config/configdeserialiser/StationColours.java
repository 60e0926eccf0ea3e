package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class StationColours
{

	/**
	 * Null, not empty, when the config has no stations list.
	 */
	public StationColourItem[] stations;
	public StationColourItem generic;

}
